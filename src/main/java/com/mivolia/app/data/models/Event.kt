/*
 * Carries one calendar event for an organization, with optional team and project links and their
 * nested objects when present.
 */
package com.mivolia.app.data.models

/**
 * isPublishedToWebsite falls back to false when the caller omits it.
 */
data class Event(
    val id: String,
    val title: String,
    val description: String?,
    val location: String?,
    val startTime: String,
    val endTime: String?,
    val allDay: Boolean,
    val teamId: String?,
    val projectId: String?,
    val organizationId: String,
    val creatorId: String,
    val createdAt: String,
    val creator: User?,
    val team: Team?,
    val project: Project?,
    val isPublishedToWebsite: Boolean = false
)
