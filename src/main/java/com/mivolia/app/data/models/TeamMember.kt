/*
 * Links a user to a team with a role, where the user object may be absent.
 */
package com.mivolia.app.data.models

data class TeamMember(
    val id: String,
    val userId: String,
    val teamId: String,
    val role: String,
    val user: User?
)
