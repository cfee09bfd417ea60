/*
 * Holds a comment's text, author and post ids, and an optional author record.
 */
package com.mivolia.app.data.models

data class Comment(
    val id: String,
    val content: String,
    val authorId: String,
    val postId: String,
    val createdAt: String,
    val author: User?
)
