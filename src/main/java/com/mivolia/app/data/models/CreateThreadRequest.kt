/*
 * Carries message content plus optional recipient and team ids for creating a thread.
 */
package com.mivolia.app.data.models

data class CreateThreadRequest(
    val recipientId: String?,
    val teamId: String?,
    val content: String
)
