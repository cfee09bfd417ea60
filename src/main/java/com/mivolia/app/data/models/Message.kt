/*
 * Holds one message with its sender ID; recipient and team IDs and the embedded sender, recipient
 * and team objects are all nullable.
 */
package com.mivolia.app.data.models

data class Message(
    val id: String,
    val content: String,
    val senderId: String,
    val recipientId: String?,
    val teamId: String?,
    val createdAt: String,
    val sender: User?,
    val recipient: User?,
    val team: Team?
)
