/*
 * Bundles a required token and user with an organization that may be null.
 */
package com.mivolia.app.data.models

data class AuthResponse(
    val token: String,
    val user: User,
    val organization: Organization?
)
