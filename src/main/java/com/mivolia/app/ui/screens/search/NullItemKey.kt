/*
 * Key function that returns null for every item, whatever its argument.
 */
package com.mivolia.app.ui.screens.search

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
