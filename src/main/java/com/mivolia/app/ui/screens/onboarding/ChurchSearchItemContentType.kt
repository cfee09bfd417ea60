package com.mivolia.app.ui.screens.onboarding

/** Maps a list index to the content type of the item at that index. */
internal fun churchSearchItemContentType(contentType: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? = { index -> contentType(items[index]) }
