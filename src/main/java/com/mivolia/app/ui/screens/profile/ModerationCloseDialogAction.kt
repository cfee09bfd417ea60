/*
 * Closes the report action dialog as a no-argument callback by hiding it and clearing the selected
 * report.
 */
package com.mivolia.app.ui.screens.profile

import androidx.compose.runtime.MutableState
import com.mivolia.app.data.api.ContentReportResponse

private class ModerationCloseDialogAction(
    private val showActionDialog: MutableState<Boolean>,
    private val selectedReport: MutableState<ContentReportResponse?>
) : () -> Unit {
    override fun invoke() {
        showActionDialog.value = false
        // Clearing the selection means no report stays chosen once the dialog closes.
        selectedReport.value = null
    }
}
