/*
 * Dismisses one content report as a no-argument callback: it hides the action dialog, then asks
 * the view model to resolve the report by id.
 */
package com.mivolia.app.ui.screens.profile

import androidx.compose.runtime.MutableState
import com.mivolia.app.data.api.ContentReportResponse
import com.mivolia.app.viewmodel.AppViewModel

private class ModerationDismissAction(
    private val appViewModel: AppViewModel,
    private val report: ContentReportResponse,
    private val showActionDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showActionDialog.value = false
        // The report is resolved with status DISMISSED and a fixed note.
        appViewModel.resolveReport(report.id, "DISMISSED", "No action needed")
    }
}
