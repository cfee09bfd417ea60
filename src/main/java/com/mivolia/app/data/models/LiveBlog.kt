/*
 * Describes a live blog with its author, an optional linked event and an optional list of posts.
 */
package com.mivolia.app.data.models

data class LiveBlog(
    val id: String,
    val title: String,
    val eventId: String?,
    val isActive: Boolean,
    val createdAt: String,
    val author: LiveBlogAuthor,
    val event: LiveBlogEvent?,
    val posts: List<LiveBlogPost>?
)
