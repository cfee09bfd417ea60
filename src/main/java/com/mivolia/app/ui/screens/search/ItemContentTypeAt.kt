package com.mivolia.app.ui.screens.search

// Maps a list index to the content type of the item at that index.
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Throws if the index is outside items; the content type is computed from the item on each
     * call, never cached.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
