/*
 * Content-type function that gives null for every item, of any type.
 */
package com.mivolia.app.ui.screens.messages

object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
