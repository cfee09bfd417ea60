/*
 * Turns a per-item content-type function into a lookup by list index.
 */
package com.mivolia.app.ui.screens.messages

class ItemContentTypeAt<T : Any>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
