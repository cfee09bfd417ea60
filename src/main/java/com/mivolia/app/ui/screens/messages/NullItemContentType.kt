package com.mivolia.app.ui.screens.messages

// Default content type for list items
object NullItemContentType : Function1<Any?, Any?> {
    /**
     * Every item reports the same null content type, so all rows share one type.
     */
    override fun invoke(it: Any?): Any? {
      // Returning null for every item puts all rows in one shared type.
      return null
    }
}
