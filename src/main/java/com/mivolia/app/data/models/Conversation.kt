/*
 * Holds a conversation's optional recipient or team, its latest message and its unread count.
 */
package com.mivolia.app.data.models

data class Conversation(
    val id: String,
    val recipientId: String?,
    val teamId: String?,
    val recipient: User?,
    val team: Team?,
    val lastMessage: Message?,
    val unreadCount: Int
)
