/*
 * Shows a full-height bottom sheet that lists content reports for one status and lets a moderator
 * act on a chosen report. Choosing a tab changes selectedFilter, which triggers
 * loadModerationReports on AppViewModel. The sheet then renders whatever the view model's
 * moderationReports flow emits, one ReportCard per item. Pressing Review on a card stores that
 * report in selectedReport and raises showActionDialog. The dialog reads those two values and
 * calls moderateContent or moderateUser, and each of those calls gets a callback that hides the
 * dialog.
 */
package com.mivolia.app.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mivolia.app.data.api.ContentReportResponse
import com.mivolia.app.ui.theme.AppTheme
import com.mivolia.app.viewmodel.AppViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ModerationSheet(
    appViewModel: AppViewModel,
    onDismiss: () -> Unit
) {
    val theme = AppTheme.current
    // skipPartiallyExpanded makes the sheet open straight to its expanded state instead of
    // stopping at a half-height step.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The list is not filtered by status here, so what appears under a tab depends entirely on
    // what the view model publishes after loadModerationReports.
    val reports by appViewModel.moderationReports.collectAsState()
    // The filter values are raw status keys sent unchanged to the view model, and "PENDING" is the
    // one loaded on first composition.
    var selectedFilter by remember { mutableStateOf("PENDING") }
    // Both selectedReport and showActionDialog must be set for the dialog to appear. Cancel and
    // outside taps clear both, but the action callbacks clear only showActionDialog.
    var selectedReport by remember { mutableStateOf<ContentReportResponse?>(null) }
    var showActionDialog by remember { mutableStateOf(false) }

    // This effect is keyed on the filter, so it runs once on entry and again only when the filter
    // value actually changes. Tapping the tab that is already selected does not reload.
    LaunchedEffect(selectedFilter) {
        appViewModel.loadModerationReports(selectedFilter)
    }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState, containerColor = theme.primaryBackground) {
        // The column is capped at 90% of the available height, so the sheet never fills the whole
        // screen.
        Column(modifier = Modifier.fillMaxWidth().fillMaxHeight(0.9f)) {
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Content Moderation", fontSize = 20.sp, fontWeight = FontWeight.Bold, color = theme.textPrimary, modifier = Modifier.weight(1f))
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Filled.Close, null, tint = theme.textMuted, modifier = Modifier.size(24.dp))
                }
            }

            // Filter tabs
            Row(modifier = Modifier.fillMaxWidth().background(theme.cardBackground)) {
                // Each pair maps a status key to its tab label, so the "ACTION_TAKEN" reports are
                // shown under "Resolved".
                listOf("PENDING" to "Pending", "ACTION_TAKEN" to "Resolved", "DISMISSED" to "Dismissed").forEach { (filter, label) ->
                    Surface(
                        onClick = { selectedFilter = filter },
                        modifier = Modifier.weight(1f),
                        color = if (selectedFilter == filter) theme.accent.copy(alpha = 0.1f) else theme.cardBackground
                    ) {
                        Text(label, fontSize = 13.sp, fontWeight = if (selectedFilter == filter) FontWeight.Bold else FontWeight.Normal, 
                            color = if (selectedFilter == filter) theme.accent else theme.textSecondary,
                            textAlign = TextAlign.Center, modifier = Modifier.padding(vertical = 10.dp))
                    }
                }
            }

            // The same empty view appears whether the filter has no reports or the flow has not
            // yet emitted any.
            if (reports.isEmpty()) {
                Column(modifier = Modifier.fillMaxSize().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                    Icon(Icons.Outlined.Shield, null, tint = theme.textMuted, modifier = Modifier.size(48.dp))
                    Spacer(modifier = Modifier.height(12.dp))
                    // The filter key is turned into readable text, so "ACTION_TAKEN" becomes "No
                    // action taken reports".
                    Text("No ${selectedFilter.lowercase().replace("_", " ")} reports", color = theme.textSecondary, fontSize = 16.sp)
                }
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    items(reports) { report ->
                        ReportCard(report = report, onAction = {
                            selectedReport = report
                            showActionDialog = true
                        })
                    }
                }
            }
        }
    }

    // Action dialog
    if (showActionDialog && selectedReport != null) {
        // The !! is needed because a delegated state property cannot be smart-cast after the null
        // check. Copying it into a local means every button below acts on this same report.
        val report = selectedReport!!
        AlertDialog(
            onDismissRequest = { showActionDialog = false; selectedReport = null },
            title = { Text("Take Action") },
            text = { Text("Report: ${report.reason.lowercase().replace("_", " ")}\nReported by: ${report.reporter?.displayName ?: "Unknown"}") },
            confirmButton = {
                Column {
                    // The dialog stays open until the view model invokes the callback, so it only
                    // closes once moderateContent hands control back.
                    TextButton(onClick = {
                        appViewModel.moderateContent(report.id, "REMOVE", "Policy violation") { showActionDialog = false }
                    }) {
                        Text("Remove Content", color = Color.Red, fontWeight = FontWeight.Bold)
                    }
                    // This button is built only when the report carries a reported user with a
                    // non-null id. It suspends by user id rather than report id and puts the
                    // report id into the reason text.
                    report.reportedUser?.id?.let { userId ->
                        TextButton(onClick = {
                            appViewModel.moderateUser(userId, "SUSPEND", "User action from moderation panel on report ${report.id}") {
                                showActionDialog = false
                            }
                        }) {
                            Text("Suspend User", color = Color.Red, fontWeight = FontWeight.Bold)
                        }
                    }
                    // Dismissing goes through the same moderateContent call as removal, with the
                    // action "DISMISS" and a fixed reason.
                    TextButton(onClick = {
                        appViewModel.moderateContent(report.id, "DISMISS", "No violation found") { showActionDialog = false }
                    }) {
                        Text("Dismiss Report")
                    }
                }
            },
            dismissButton = {
                TextButton(onClick = { showActionDialog = false; selectedReport = null }) { Text("Cancel") }
            }
        )
    }
}

/**
 * Draws a summary of one report. Review simply calls onAction, so what happens on review is
 * decided by the caller; here that is opening the action dialog.
 */
@Composable
private fun ReportCard(report: ContentReportResponse, onAction: () -> Unit) {
    val theme = AppTheme.current
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = theme.cardBackground) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    // Unlike the dialog, the title also capitalises its first letter, so
                    // "SPAM_LINK" becomes "Spam link".
                    Text(report.reason.lowercase().replace("_", " ").replaceFirstChar { it.uppercase() },
                        fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = theme.textPrimary)
                    // contentType is printed exactly as received, with no reformatting.
                    Text("${report.contentType} reported by ${report.reporter?.displayName ?: "Unknown"}", fontSize = 13.sp, color = theme.textSecondary)
                }
                Button(onClick = onAction, shape = RoundedCornerShape(8.dp), colors = ButtonDefaults.buttonColors(containerColor = theme.accent),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)) {
                    Text("Review", fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
            }
            // The description appears only when it is non-null and not blank, limited to three
            // lines. The spacer sits inside the let block so there is no extra gap when the
            // description is absent.
            report.description?.takeIf { it.isNotBlank() }?.let {
                Spacer(modifier = Modifier.height(8.dp))
                Text(it, fontSize = 13.sp, color = theme.textMuted, maxLines = 3)
            }
            Spacer(modifier = Modifier.height(8.dp))
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                Text("Against: ${report.reportedUser?.displayName ?: "Unknown"}", fontSize = 12.sp, color = theme.textMuted, modifier = Modifier.weight(1f))
                // createdAt is shown as the raw string from the response, with no date parsing or
                // formatting.
                Text(report.createdAt, fontSize = 12.sp, color = theme.textMuted)
            }
        }
    }
}
