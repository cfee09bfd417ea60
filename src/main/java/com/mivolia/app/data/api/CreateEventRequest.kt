/*
 * Carries the fields for creating an event; times are plain strings, endTime may be null, and
 * website publishing defaults to false.
 */
package com.mivolia.app.data.api

data class CreateEventRequest(
    val title: String,
    val description: String?,
    val location: String?,
    val startTime: String,
    val endTime: String?,
    val allDay: Boolean,
    val teamId: String?,
    val projectId: String?,
    val isPublishedToWebsite: Boolean = false
)
