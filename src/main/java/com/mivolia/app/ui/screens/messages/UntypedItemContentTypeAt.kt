package com.mivolia.app.ui.screens.messages

// Maps a list index to the content type of the item at that index
class UntypedItemContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * Index must be within the list; the content type function is applied to the item at that
     * position.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
