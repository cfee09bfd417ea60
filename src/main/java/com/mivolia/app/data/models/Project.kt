/*
 * Describes a project tied to one team by teamId, with optional description, color, dates and
 * status kept as strings.
 */
package com.mivolia.app.data.models

data class Project(
    val id: String,
    val name: String,
    val description: String?,
    val color: String?,
    val teamId: String,
    val startDate: String?,
    val endDate: String?,
    val status: String?
)
