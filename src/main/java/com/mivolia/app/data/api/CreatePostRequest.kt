/*
 * Carries a new post's text with an optional image, team and project; postType, isAnonymous,
 * privacyLevel, backgroundStyle and textAlignment default to null, so callers can leave them out.
 */
package com.mivolia.app.data.api

data class CreatePostRequest(
    val content: String,
    val imageUrl: String?,
    val teamId: String?,
    val projectId: String?,
    val postType: String? = null,
    val isAnonymous: Boolean? = null,
    val privacyLevel: String? = null,
    val backgroundStyle: String? = null,
    val textAlignment: String? = null
)
