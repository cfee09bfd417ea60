/*
 * Links one user, optionally nested, to one liked post by their ids.
 */
package com.mivolia.app.data.models

data class PostLike(
    val id: String,
    val userId: String,
    val postId: String,
    val user: User?
)
