/*
 * Shows the tasks the view model holds, narrowed by its team and project filters and by a local
 * status pill, either as a list or as a board of status columns. While a task is selected, its
 * detail replaces the whole screen. Tasks are loaded once on entry and read from the view model's
 * flow. Status changes and deletion go back through the view model, which patches that list so
 * both views follow. The pill, view mode, selected id and delete-dialog flag are remembered local
 * state, so they reset when the screen leaves composition.
 */
package com.mivolia.app.ui.screens.tasks

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ViewList
import androidx.compose.material.icons.filled.ViewKanban
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mivolia.app.data.models.Task
import com.mivolia.app.ui.components.FilterPill
import com.mivolia.app.ui.theme.AppTheme
import com.mivolia.app.viewmodel.AppViewModel
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

@Composable
fun TasksScreen(appViewModel: AppViewModel, modifier: Modifier = Modifier) {
    val theme = AppTheme.current
    val tasks by appViewModel.tasks.collectAsState()
    // Kept as the State object rather than read through a delegate, because TaskDetailContent
    // takes the State itself.
    val currentUser = appViewModel.currentUser.collectAsState()
    // Read so the list follows the filter bars; matchesFilter reads the same state.
    val team by appViewModel.selectedTeamFilter.collectAsState()
    val project by appViewModel.selectedProjectFilter.collectAsState()
    // A filter whose value is null lets every status through, as the shown-list filter below
    // checks.
    var statusFilter by remember { mutableStateOf(TaskStatusFilter.ALL) }
    var viewMode by remember { mutableStateOf(ViewMode.LIST) }
    var selectedTaskId by remember { mutableStateOf<String?>(null) }
    // Not delegated, because the MutableState holder itself is handed to the detail, whose delete
    // action sets it to true.
    val showDeleteConfirm = remember { mutableStateOf(false) }
    // Due dates are plain dates that parseDate reads as UTC, so they are shown in UTC too and
    // keep their day in every time zone.
    val dateFormatter = remember {
        SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    }

    // The Unit key runs the load once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) { appViewModel.loadTasks() }

    // The detail reads its task from the list by id, so a status change shows there at once and a
    // deleted task closes it.
    val selected = tasks.find { it.id == selectedTaskId }
    if (selected != null) {
        // Registered only while the detail shows, so back in the list view is left to whatever
        // handles it outside this screen.
        BackHandler { selectedTaskId = null }
        Box(modifier = modifier.fillMaxSize().background(theme.primaryBackground)) {
            TaskDetailContent(
                theme, selected, dateFormatter, LocalContext.current, currentUser, showDeleteConfirm, appViewModel,
                onDismiss = { selectedTaskId = null }
            )
        }
        if (showDeleteConfirm.value) {
            // Confirm closes the dialog first and then deletes. The id is cleared only in
            // deleteTask's onDone, after the server delete succeeds. On failure deleteTask shows a
            // notice instead, and the detail stays open.
            AlertDialog(
                onDismissRequest = { showDeleteConfirm.value = false },
                title = { Text("Delete Task?") },
                text = { Text("\"${selected.title}\" will be deleted for everyone.") },
                confirmButton = {
                    TextButton(onClick = {
                        showDeleteConfirm.value = false
                        appViewModel.deleteTask(selected.id) { selectedTaskId = null }
                    }) { Text("Delete", color = theme.error) }
                },
                dismissButton = { TextButton(onClick = { showDeleteConfirm.value = false }) { Text("Cancel", color = theme.accent) } }
            )
        }
        // Returning here composes only the detail and its dialog, never the list underneath.
        return
    }

    // team and project are keys even though the lambda reaches them through matchesFilter, so a
    // change in either filter recomputes the list.
    val shown = remember(tasks, team, project, statusFilter) {
        // Both tests must pass. With a team selected and no project, a task passes the first test
        // only if its teamId matches that team. With a status pill chosen, it must also have
        // exactly that status.
        tasks.filter { appViewModel.matchesFilter(it.teamId, it.projectId) && (statusFilter.value == null || it.status == statusFilter.value) }
    }
    Column(modifier = modifier.fillMaxSize()) {
        Row(modifier = Modifier.fillMaxWidth().padding(start = 12.dp, end = 4.dp, top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            LazyRow(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Pills appear in the enum's declaration order; tapping one replaces the current
                // filter.
                items(TaskStatusFilter.entries) { filter ->
                    FilterPill(filter.displayName, filter == statusFilter) { statusFilter = filter }
                }
            }
            // The icon shows the mode a tap switches to.
            IconButton(onClick = { viewMode = if (viewMode == ViewMode.LIST) ViewMode.BOARD else ViewMode.LIST }) {
                if (viewMode == ViewMode.LIST) {
                    Icon(Icons.Filled.ViewKanban, contentDescription = "Board", tint = theme.textPrimary)
                } else {
                    Icon(Icons.AutoMirrored.Filled.ViewList, contentDescription = "List", tint = theme.textPrimary)
                }
            }
        }
        when (viewMode) {
            ViewMode.LIST -> LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Keying by id keeps each row's state with its task when the list reorders or
                // loses items.
                items(shown, key = { it.id }) { task -> TaskRow(task, dateFormatter) { selectedTaskId = task.id } }
            }
            ViewMode.BOARD -> Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()).padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Columns come only from KANBAN_STATUSES, so a task with any other status appears
                // in list mode but in no column.
                KANBAN_STATUSES.forEach { (statusValue, statusLabel) ->
                    val column = shown.filter { it.status == statusValue }
                    Column(
                        modifier = Modifier
                            .width(250.dp)
                            .fillMaxHeight()
                            .background(theme.secondaryBackground, RoundedCornerShape(12.dp))
                            .padding(10.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The count is taken after all filters, so it matches the cards listed
                        // beneath it.
                        Text("$statusLabel (${column.size})", color = theme.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            items(column, key = { it.id }) { task -> TaskRow(task, dateFormatter) { selectedTaskId = task.id } }
                        }
                    }
                }
            }
        }
    }
}

/** A task card: title, priority, due date and assignee. */
@Composable
private fun TaskRow(task: Task, dateFormatter: SimpleDateFormat, onClick: () -> Unit) {
    val theme = AppTheme.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(theme.cardBackground, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Text(task.title, color = theme.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // The badge is left out when the task has no priority.
            task.priority?.let { PriorityBadge(priority = it) }
            // Shown in the screen's UTC formatter when parseDate reads it; otherwise the raw
            // string is shown.
            task.dueDate?.let { due ->
                Text("Due ${parseDate(due)?.let { dateFormatter.format(it) } ?: due}", color = theme.textSecondary, fontSize = 13.sp)
            }
        }
        // Only the non-null name parts are joined, so a lone first name shows without a trailing
        // space, and with neither part the text is empty.
        task.assignee?.let { a ->
            Text(listOfNotNull(a.firstName, a.lastName).joinToString(" "), color = theme.textMuted, fontSize = 13.sp)
        }
    }
}
