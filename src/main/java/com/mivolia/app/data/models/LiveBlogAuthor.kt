/*
 * Describes a live blog author and derives a display name.
 */
package com.mivolia.app.data.models

data class LiveBlogAuthor(
    val id: String,
    val firstName: String?,
    val lastName: String?,
    val username: String?,
    val profileImageUrl: String?
) {
    /**
     * Joins the non-null first and last names with a space, so "Ana" and null give "Ana"; with
     * both null, uses username, then "Unknown".
     */
    val displayName: String
        get() = listOfNotNull(firstName, lastName).joinToString(" ").ifEmpty { username ?: "Unknown" }
}
