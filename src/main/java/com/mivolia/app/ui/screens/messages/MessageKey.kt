package com.mivolia.app.ui.screens.messages

import com.mivolia.app.data.models.Message

// Key for each message item in the chat list
internal object MessageKey : Function1<Message, Any?> {
    /**
     * The message id is the list key, so items keep their state across reorders as long as ids
     * stay unique.
     */
    override fun invoke(it: Message): Any? {
      // The id is returned as is; no fallback key is made here.
      return it.id
    }
}
