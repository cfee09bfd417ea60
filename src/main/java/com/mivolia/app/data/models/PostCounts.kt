/*
 * Carries the like and comment totals read from a post's _count object.
 */
package com.mivolia.app.data.models

data class PostCounts(
    val likes: Int?,
    val comments: Int?
)
