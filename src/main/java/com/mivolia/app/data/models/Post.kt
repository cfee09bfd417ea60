/*
 * Holds one post as Gson reads it from JSON, with its author, team, project, likes and comments
 * nested inside.
 */
package com.mivolia.app.data.models

import com.google.gson.annotations.SerializedName

/**
 * The JSON key _count fills counts, so like and comment totals come separately from the likes and
 * comments lists.
 */
data class Post(
    val id: String,
    val content: String,
    val imageUrl: String?,
    val authorId: String?,
    val teamId: String?,
    val projectId: String?,
    val organizationId: String,
    val isPinned: Boolean,
    val createdAt: String,
    val updatedAt: String,
    val author: User?,
    val team: Team?,
    val project: Project?,
    val likes: List<PostLike>?,
    val comments: List<Comment>?,
    @SerializedName("_count") val counts: PostCounts?,
    val postType: String?,
    val privacyLevel: String?,
    val isAnonymous: Boolean?,
    val prayingCount: Int?,
    val isPrayedByMe: Boolean?,
    val reactionCounts: Map<String, Int>?,
    val userReactions: List<String>?,
    val backgroundStyle: String?,
    val textAlignment: String?
)
