/*
 * Holds an organization's team, with an optional member list and a type string that flags prayer
 * wall teams.
 */
package com.mivolia.app.data.models

data class Team(
    val id: String,
    val name: String,
    val description: String?,
    val organizationId: String,
    val createdAt: String,
    val members: List<TeamMember>?,
    val teamType: String? = null,  // "PRAYER_WALL" marks a prayer wall team
    val color: String? = null
) {
    /**
     * This is an exact, case-sensitive match, so a null or differently cased teamType gives false.
     */
    val isPrayerWall: Boolean get() = teamType == "PRAYER_WALL"
}
