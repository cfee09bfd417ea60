/*
 * Pairs a created thread's id with the message returned alongside it.
 */
package com.mivolia.app.data.models

data class CreateThreadResponse(
    val threadId: String,
    val message: Message
)
