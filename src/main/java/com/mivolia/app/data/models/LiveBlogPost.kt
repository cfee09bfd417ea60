/*
 * Holds one live-blog entry: optional text, image URLs, a creation timestamp and its author.
 */
package com.mivolia.app.data.models

data class LiveBlogPost(
    val id: String,
    val content: String?,
    val imageUrls: List<String>,
    val createdAt: String,
    val author: LiveBlogAuthor
)
