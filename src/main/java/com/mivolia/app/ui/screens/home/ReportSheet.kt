/*
 * Shows a modal bottom sheet where the user picks one of seven fixed reasons, may add free text,
 * and sends a report through appViewModel.reportContent. Remembered local state drives two views:
 * the form, and a confirmation panel shown once the callback reports success. The submit button's
 * enabled flag and its click handler both require a chosen reason and no request in flight. The
 * result callback clears the in-flight flag and then either switches to confirmation or shows the
 * returned error. Dismissing, by swipe, outside tap or the Done button, only calls onDismiss.
 */
package com.mivolia.app.ui.screens.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mivolia.app.ui.theme.AppTheme
import com.mivolia.app.viewmodel.AppViewModel

/**
 * Bottom sheet for reporting inappropriate content.
 *
 * @param contentId The ID of the content being reported
 * @param reportedUserId The user ID of the content creator
 * @param contentType The kind of content being reported
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReportSheet(
    appViewModel: AppViewModel,
    contentId: String,
    reportedUserId: String,
    contentType: String = "POST",
    onDismiss: () -> Unit
) {
    val theme = AppTheme.current
    // The sheet state is handed to ModalBottomSheet below, which uses it for the sheet's show,
    // hide and drag behaviour.
    val sheetState = rememberModalBottomSheetState()

    // Holds the reason code, the first item of a pair in reasons, not its label. It stays null
    // until the user taps a row, and while it is null the submit button is disabled.
    var selectedReason by remember { mutableStateOf<String?>(null) }
    var description by remember { mutableStateOf("") }
    // True from the submit click until onResult runs. It blocks a second submission and swaps the
    // button text for a spinner.
    var isSubmitting by remember { mutableStateOf(false) }
    // Once set to true, the form is replaced by the thank-you panel. Nothing shown here sets it
    // back to false.
    var showConfirmation by remember { mutableStateOf(false) }
    // Set only from a failed result and drawn above the submit button. While it is null, no error
    // line is drawn.
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // Each pair maps the code sent as reason to the label the user sees. The list order is also
    // the order of the rows on screen.
    val reasons = listOf(
        "INAPPROPRIATE" to "Inappropriate Content",
        "HARASSMENT" to "Harassment or Bullying",
        "SPAM" to "Spam",
        "HATE_SPEECH" to "Hate Speech",
        "VIOLENCE" to "Violence or Threats",
        "MISINFORMATION" to "Misinformation",
        "OTHER" to "Other"
    )

    // A swipe down or a tap outside calls onDismiss directly, even while a submission is in
    // flight.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = theme.cardBackground
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 16.dp)
        ) {
            // Both views sit in the same padded Column, so the sheet keeps its margins when it
            // switches from the form to confirmation.
            if (showConfirmation) {
                // Success state
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "Report Submitted",
                        color = theme.textPrimary,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "Thank you. Our moderation team will review this report within 24 hours.",
                        color = theme.textSecondary,
                        fontSize = 15.sp
                    )
                    Spacer(modifier = Modifier.height(24.dp))
                    // Done reuses the same onDismiss callback as swiping the sheet away, so the
                    // caller gets one path for closing.
                    Button(
                        onClick = onDismiss,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = theme.accent)
                    ) {
                        Text("Done")
                    }
                }
            } else {
                // Form state
                Text(
                    text = "Report Content",
                    color = theme.textPrimary,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = "Why are you reporting this content?",
                    color = theme.textSecondary,
                    fontSize = 14.sp
                )

                Spacer(modifier = Modifier.height(16.dp))

                // Reason selector
                reasons.forEach { (value, label) ->
                    Surface(
                        onClick = { selectedReason = value },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        color = if (selectedReason == value) theme.accent.copy(alpha = 0.1f)
                                else theme.primaryBackground
                    ) {
                        Row(
                            modifier = Modifier.padding(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The radio button and its surrounding Surface set the same value, so
                            // tapping anywhere on the row selects it. Because all rows share one
                            // variable, only one reason can be selected at a time.
                            RadioButton(
                                selected = selectedReason == value,
                                onClick = { selectedReason = value },
                                colors = RadioButtonDefaults.colors(selectedColor = theme.accent)
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = label,
                                color = theme.textPrimary,
                                fontSize = 14.sp
                            )
                        }
                    }
                    // A 4 dp gap follows every row, including the last one, and then adds to the
                    // 12 dp spacer below.
                    Spacer(modifier = Modifier.height(4.dp))
                }

                // The description is optional and is sent as typed, including when it is empty. It
                // grows from 2 to 4 visible lines.
                Spacer(modifier = Modifier.height(12.dp))

                // Description
                OutlinedTextField(
                    value = description,
                    onValueChange = { description = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Additional details (optional)") },
                    minLines = 2,
                    maxLines = 4
                )

                Spacer(modifier = Modifier.height(16.dp))
                // The message from the last failed attempt stays visible until a later attempt
                // fails with a different one.
                errorMessage?.let { Text(it, color = theme.error, fontSize = 14.sp) }

                // The same check on selectedReason and isSubmitting appears in both onClick and
                // enabled. The handler's own check still stops a repeat call if it fires before a
                // recomposition disables the button.
                Button(
                    onClick = {
                        if (selectedReason != null && !isSubmitting) {
                            // The flag is raised before the call. If reportContent calls onResult
                            // synchronously, the callback's reset to false then runs last and
                            // wins.
                            isSubmitting = true
                            // The non-null assertion rests on the check two lines above, made in
                            // the same click.
                            appViewModel.reportContent(
                                reportedContentType = contentType,
                                reportedContentId = contentId,
                                reportedUserId = reportedUserId,
                                reason = selectedReason!!,
                                description = description,
                                onResult = { success, error ->
                                    isSubmitting = false
                                    if (success) showConfirmation = true else errorMessage = error
                                }
                            )
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    enabled = selectedReason != null && !isSubmitting,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = theme.accent,
                        disabledContainerColor = theme.accent.copy(alpha = 0.3f)
                    )
                ) {
                    // While a request is pending, the button keeps its 48 dp height but shows a 20
                    // dp spinner in place of the label.
                    if (isSubmitting) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            strokeWidth = 2.dp,
                            color = theme.textPrimary
                        )
                    } else {
                        Text("Submit Report", fontWeight = FontWeight.SemiBold)
                    }
                }

                // The bottom spacer keeps the submit button clear of the sheet's lower edge.
                Spacer(modifier = Modifier.height(24.dp))
            }
        }
    }
}
