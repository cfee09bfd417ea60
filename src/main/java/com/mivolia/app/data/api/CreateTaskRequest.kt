/*
 * Carries a new task's required title, plus an optional description, due date, priority, assignee,
 * team and project.
 */
package com.mivolia.app.data.api

data class CreateTaskRequest(
    val title: String,
    val description: String?,
    val dueDate: String?,
    val priority: String?,
    val assigneeId: String?,
    val teamId: String?,
    val projectId: String?
)
