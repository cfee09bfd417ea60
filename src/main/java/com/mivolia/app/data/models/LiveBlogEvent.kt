package com.mivolia.app.data.models

/** A live blog's linked event is the organization's Event. */
typealias LiveBlogEvent = Event
