package com.mivolia.app.ui.screens.search

// Maps a list index to the key of the item at that index.
class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Throws if the index is outside items; the key is computed from the item on each call.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
