/*
 * Has the same fields as TeamMember, but here the user is declared non-null.
 */
package com.mivolia.app.data.models

data class TeamMemberResponse(
    val id: String,
    val userId: String,
    val teamId: String,
    val role: String,
    val user: User
)
