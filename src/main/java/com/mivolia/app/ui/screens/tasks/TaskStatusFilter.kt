/*
 * Pairs each task status filter with its status string (null for ALL) and its display label.
 */
package com.mivolia.app.ui.screens.tasks

internal enum class TaskStatusFilter(
    val value: String?,
    val displayName: String
) {
    ALL(null, "All Tasks"),
    TODO("TODO", "To Do"),
    IN_PROGRESS("IN_PROGRESS", "In Progress"),
    DONE("DONE", "Done")
}
