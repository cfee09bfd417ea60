/*
 * Supplies the small parts of the task detail: the board's status list, a due-date parser, labels
 * and icons, and click actions. Each action is a class implementing () -> Unit, so it can go
 * wherever a click lambda is expected and holds what it needs from construction. Share builds a
 * text and opens the system chooser, delete only raises a flag TasksScreen watches, and a status
 * change goes through the view model.
 */
package com.mivolia.app.ui.screens.tasks

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mivolia.app.data.models.Task
import com.mivolia.app.ui.theme.ThemeState
import com.mivolia.app.viewmodel.AppViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Status value and label of each board column, in board order. */
internal val KANBAN_STATUSES = listOf("TODO" to "To Do", "IN_PROGRESS" to "In Progress", "DONE" to "Done")

/** Reads a due date sent as a full ISO-8601 UTC time or as a plain date; null when it is neither. */
internal fun parseDate(value: String): Date? =
    listOf("yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd").firstNotNullOfOrNull { pattern ->
        runCatching {
            // Each pattern gets a fresh formatter set to UTC, so a plain date becomes midnight
            // UTC. A failed parse throws, runCatching turns that into null, and the next pattern
            // is tried. A value with milliseconds fails the first pattern at the dot and matches
            // the second. The plain-date pattern comes last because parse need not read the whole
            // string.
            SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(value)
        }.getOrNull()
    }

@Composable
internal fun TaskDetailBackLabel(theme: ThemeState) {
    Text("Back", color = theme.accent, fontSize = 16.sp)
}

/** Shares the task as text (title, status, due date) through the system's share chooser. */
internal class TaskDetailShareAction(
    private val task: Task,
    private val dateFormatter: SimpleDateFormat,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // A status outside the three board statuses is shared as its raw value.
        val status = KANBAN_STATUSES.firstOrNull { it.first == task.status }?.second ?: task.status
        val text = buildString {
            append(task.title)
            append("\nStatus: ").append(status)
            // An unparseable due date is shared as the raw string; with no due date there is no
            // Due line.
            task.dueDate?.let { due -> append("\nDue: ").append(parseDate(due)?.let { dateFormatter.format(it) } ?: due) }
        }
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, task.title)
            putExtra(Intent.EXTRA_TEXT, text)
        }
        // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a context that isn't an Activity.
        context.startActivity(Intent.createChooser(send, "Share Task").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

@Composable
internal fun TaskDetailShareIcon(theme: ThemeState) {
    Icon(Icons.Outlined.Share, contentDescription = "Share", tint = theme.accent)
}

/** Asks for confirmation before a delete. */
internal class TaskDetailDeleteAction(private val showDeleteConfirm: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Only raises the flag; TasksScreen shows the confirm dialog while it is true and deletes
        // from there.
        showDeleteConfirm.value = true
    }
}

@Composable
internal fun TaskDetailDeleteIcon(theme: ThemeState) {
    Icon(Icons.Outlined.Delete, contentDescription = "Delete", tint = theme.error)
}

/** Moves the task to [status] on the server. */
internal class TaskDetailStatusAction(
    private val appViewModel: AppViewModel,
    private val task: Task,
    private val status: String
) : () -> Unit {
    override fun invoke() {
        // Nothing changes locally; the view model swaps in the task the server returns.
        appViewModel.updateTaskStatus(task.id, status)
    }
}

@Composable
internal fun TaskDetailStatusLabel(statusLabel: String, isActive: Boolean) {
    Text(statusLabel, fontSize = 13.sp, fontWeight = if (isActive) FontWeight.SemiBold else FontWeight.Normal)
}

@Composable
internal fun PriorityBadge(priority: String) {
    // The value is upper-cased first, so case doesn't matter. HIGH and URGENT take the colour
    // theme.error uses, and every other value takes the one theme.success uses.
    val color = when (priority.uppercase()) {
        "HIGH", "URGENT" -> Color(0xFFE53935)
        "MEDIUM" -> Color(0xFFFB8C00)
        else -> Color(0xFF43A047)
    }
    // The label keeps one capital, so HIGH or high both show as High.
    Text(
        priority.lowercase().replaceFirstChar { it.uppercase() },
        color = Color.White,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(color).padding(horizontal = 8.dp, vertical = 2.dp)
    )
}
