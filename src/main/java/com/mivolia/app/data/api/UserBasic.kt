package com.mivolia.app.data.api

/** A report's reporter and reported user carry the same id and name fields as a live blog's author. */
typealias UserBasic = com.mivolia.app.data.models.LiveBlogAuthor
