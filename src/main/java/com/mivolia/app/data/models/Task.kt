/*
 * Models a task with required id, title, status, creator, organization and timestamps, plus
 * optional priority, due date, assignee, team and project.
 */
package com.mivolia.app.data.models

data class Task(
    val id: String,
    val title: String,
    val description: String?,
    val status: String,
    val priority: String?,
    val dueDate: String?,
    val assigneeId: String?,
    val creatorId: String,
    val teamId: String?,
    val projectId: String?,
    val organizationId: String,
    val createdAt: String,
    val updatedAt: String,
    val assignee: User?,
    val creator: User?,
    val team: Team?,
    val project: Project?,
)
