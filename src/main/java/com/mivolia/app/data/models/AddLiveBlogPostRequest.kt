/*
 * Carries optional post text and image URLs, each null unless supplied.
 */
package com.mivolia.app.data.models

data class AddLiveBlogPostRequest(
    val content: String? = null,
    val imageUrls: List<String>? = null
)
