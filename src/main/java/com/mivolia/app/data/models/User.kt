/*
 * Describes a user account with a role string, an optional organization and an optional terms
 * acceptance time.
 */
package com.mivolia.app.data.models

data class User(
    val id: String,
    val email: String,
    val username: String,
    val firstName: String?,
    val lastName: String?,
    val profileImageUrl: String?,
    val role: String,
    val createdAt: String,
    val organizationId: String?,
    val termsAcceptedAt: String? = null
) {
    /**
     * This is true only for the exact strings CHURCH_ADMIN or TEAM_LEAD, so any other role,
     * including different casing, gives false.
     */
    val isTeamLeadOrAdmin: Boolean
        get() = role == "CHURCH_ADMIN" || role == "TEAM_LEAD"
}
