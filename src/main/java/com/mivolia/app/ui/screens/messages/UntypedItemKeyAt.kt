package com.mivolia.app.ui.screens.messages

// Maps a list index to the key of the item at that index
class UntypedItemKeyAt(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * Index must be within the list; the key function is applied to the item at that position.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
