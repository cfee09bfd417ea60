/*
 * Both fields default to null, so either one can be left out when building an edit request.
 */
package com.mivolia.app.data.models

data class EditLiveBlogPostRequest(
    val content: String? = null,
    val imageUrls: List<String>? = null
)
