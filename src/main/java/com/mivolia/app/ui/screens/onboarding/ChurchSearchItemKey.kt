package com.mivolia.app.ui.screens.onboarding

/** Maps a list index to the key of the item at that index. */
internal fun churchSearchItemKey(key: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? = { index -> key(items[index]) }
