/*
 * Shows the detail view of one task as a fixed header row above a scrolling body with the title,
 * team, priority, status buttons, due date, assignee and description. The header holds back, share
 * and delete actions. Delete is shown only to the task's creator or to users with an admin role
 * string. Share, delete and status clicks are handlers built by TaskDetailShareAction,
 * TaskDetailDeleteAction and TaskDetailStatusAction. Delete receives only showDeleteConfirm, so
 * what happens next depends on the caller watching that state. The view only reads task and
 * currentUser, so it redraws when either changes.
 */
package com.mivolia.app.ui.screens.tasks

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarToday
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mivolia.app.data.models.Task
import com.mivolia.app.data.models.User
import com.mivolia.app.ui.theme.ThemeState
import com.mivolia.app.viewmodel.AppViewModel
import java.text.SimpleDateFormat

/**
 * Task detail content: header with dismiss and action buttons,
 * status selector, due date, assignee and description.
 */
@Composable
internal fun TaskDetailContent(
    theme: ThemeState,
    task: Task,
    dateFormatter: SimpleDateFormat,
    context: Context,
    currentUser: State<User?>,
    showDeleteConfirm: MutableState<Boolean>,
    appViewModel: AppViewModel,
    onDismiss: () -> Unit,
) {
    // The header row has no weight, so it keeps its natural height. The second child takes all
    // remaining height and is the only part that scrolls, which keeps the header in place.
    Column {
        // Sticky header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(theme.secondaryBackground)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            TextButton(onClick = onDismiss) {
                TaskDetailBackLabel(theme)
            }
            // Equal weights on this spacer and the one after the title split the free space
            // evenly. The title is centred between the back button and the action icons, not on
            // the screen, because those sides can differ in width.
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = "Task Details",
                color = theme.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(modifier = Modifier.weight(1f))
            Row {
                // The share handler is rebuilt on every recomposition from the current task,
                // formatter and context, so it always shares the latest task data.
                IconButton(onClick = TaskDetailShareAction(task, dateFormatter, context)) {
                    TaskDetailShareIcon(theme)
                }
                // Reading the State value here subscribes this scope, so the delete button appears
                // or disappears when the signed-in user loads or changes. If the user is null,
                // both role checks are false.
                val user = currentUser.value
                // Only the creator or an admin may delete the task
                if (user?.id == task.creatorId || user?.role == "CHURCH_ADMIN" || user?.role == "SUPER_ADMIN") {
                    // remember with no keys builds this handler once for this call site and reuses
                    // it across recompositions. It keeps the showDeleteConfirm instance from the
                    // first composition.
                    IconButton(onClick = remember { TaskDetailDeleteAction(showDeleteConfirm) }) {
                        TaskDetailDeleteIcon(theme)
                    }
                }
            }
        }

        // ── Scrollable content ────────────────────────────────────────────────
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // Header
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    text = task.title,
                    color = theme.textPrimary,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // A task with no team shows no bracketed label, and a task with no priority
                    // shows no badge. If both are missing, the row is empty.
                    task.team?.let { t ->
                        Text(
                            text = "[${t.name}]",
                            color = theme.accent,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                    task.priority?.let { PriorityBadge(priority = it) }
                }
            }

            Divider(color = theme.textMuted.copy(alpha = 0.2f))

            // Status field
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(
                    text = "Status",
                    color = theme.textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each entry is split into the stored status value and its label, giving one
                    // button per entry. At most one button is highlighted, and only when
                    // task.status equals that entry's value exactly. A status not in the list
                    // highlights none.
                    KANBAN_STATUSES.forEach { (statusValue, statusLabel) ->
                        val isActive = task.status == statusValue
                        // Clicking the button that is already active still calls the status
                        // handler with the same value. Nothing here skips a redundant update.
                        OutlinedButton(
                            onClick = TaskDetailStatusAction(appViewModel, task, statusValue),
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.outlinedButtonColors(
                                containerColor = if (isActive) theme.accent.copy(alpha = 0.2f) else theme.cardBackground,
                                contentColor = if (isActive) theme.accent else theme.textMuted
                            ),
                            border = BorderStroke(1.dp, if (isActive) theme.accent else theme.divider),
                            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp)
                        ) {
                            TaskDetailStatusLabel(statusLabel, isActive)
                        }
                    }
                }
            }

            Divider(color = theme.textMuted.copy(alpha = 0.2f))

            // Due date and assignee
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The due date row is left out entirely when dueDate is null.
                task.dueDate?.let { due ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.CalendarToday,
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = theme.accent
                        )
                        // If parseDate gives back null, the raw string is shown as-is. For
                        // example, a stored value of "tomorrow" that fails to parse is displayed
                        // as "Due: tomorrow".
                        val parsedDate = parseDate(due)
                        val dueString = if (parsedDate != null) {
                            // A successful parse is shown in the caller's formatter pattern, so
                            // the display format is chosen outside this view.
                            dateFormatter.format(parsedDate)
                        } else due
                        Text(
                            text = "Due: $dueString",
                            color = theme.textPrimary,
                            fontSize = 15.sp
                        )
                    }
                }

                task.assignee?.let { a ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.Person,
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = theme.accent
                        )
                        Text(
                            text = buildString {
                                // A null name part becomes empty, and trim removes the separating
                                // space. For example, firstName "Ana" with lastName null builds
                                // "Ana " and shows "Ana". With both parts null, the icon appears
                                // next to empty text.
                                append(a.firstName ?: "")
                                append(" ")
                                append(a.lastName ?: "")
                            }.trim(),
                            color = theme.textPrimary,
                            fontSize = 15.sp
                        )
                    }
                }
            }

            // Description
            task.description?.let { desc ->
                if (desc.isNotBlank()) {
                    // The divider sits inside the blank check. A null, empty or whitespace-only
                    // description therefore adds neither the section nor a divider, and the body
                    // ends on the assignee block without a trailing line.
                    Divider(color = theme.textMuted.copy(alpha = 0.2f))
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(
                            text = "Description",
                            color = theme.textPrimary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        Text(
                            text = desc,
                            color = theme.textSecondary,
                            fontSize = 14.sp
                        )
                    }
                }
            }

        }

    }

}
