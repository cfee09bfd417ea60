package com.mivolia.app.ui.screens.messages

// Default content type for list items
object MessagesScreenKt_ChatScreen_3_3_1_2_1_invoke_inlined_items_default_1 : Function1<Any?, Any?> {
    /**
     * Every item reports the same null content type, so all rows share one type.
     */
    override fun invoke(it: Any?): Any? {
      return null
    }
}
