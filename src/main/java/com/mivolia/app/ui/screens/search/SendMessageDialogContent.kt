/*
 * A full-screen-width modal sheet for writing a first message to one user. It shows a bar with
 * Cancel, a title and Send, then a row with the recipient's avatar and name, then a borderless
 * text field. The draft text and a sending flag are held in local remembered state. Send hands the
 * user and text to appViewModel.createConversation and closes the sheet only when that call's
 * callback runs. While a send is in flight, both buttons are disabled and a spinner replaces the
 * Send label.
 */
package com.mivolia.app.ui.screens.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.mivolia.app.data.models.User
import com.mivolia.app.ui.theme.ThemeState
import com.mivolia.app.viewmodel.AppViewModel

/**
 * The caller supplies initials and fullName; they are not derived from user here. onDismiss serves
 * three paths: Cancel, the dialog's own dismiss request (back press or a tap outside), and the end
 * of a send.
 */
@Composable
internal fun SendMessageDialog(
    theme: ThemeState,
    user: User,
    initials: String,
    fullName: String,
    appViewModel: AppViewModel,
    onDismiss: () -> Unit
) {
    // The draft survives recomposition but starts empty again each time the dialog enters
    // composition.
    var messageText by remember { mutableStateOf("") }
    // This flag blocks a second send while one is pending. It is set just before the view-model
    // call and cleared only inside that call's completion callback.
    var isSending by remember { mutableStateOf(false) }

    // Sheet layout: nav bar at top, To: row, divider, body field
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = true
        )
    ) {
        // Because usePlatformDefaultWidth is off, the sheet can span the full width. It takes 90%
        // of the available height, minus 24dp of padding above and below.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.90f)
                .padding(horizontal = 0.dp, vertical = 24.dp),
            shape = RoundedCornerShape(20.dp),
            color = theme.cardBackground,
            shadowElevation = 8.dp
        ) {
            Column {
                // Nav bar: Cancel | New Message | Send
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(theme.secondaryBackground)
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Cancel is disabled during a send. The Dialog's onDismissRequest above is not
                    // gated by isSending.
                    TextButton(onClick = onDismiss, enabled = !isSending) {
                        Text("Cancel", color = theme.accent, fontSize = 16.sp)
                    }
                    // This spacer and the one after the title share the leftover width equally.
                    // The title therefore sits midway between the inner edges of the two buttons.
                    Spacer(Modifier.weight(1f))
                    Text(
                        "New Message",
                        color = theme.textPrimary,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(Modifier.weight(1f))
                    TextButton(
                        onClick = {
                            if (messageText.isNotBlank() && !isSending) {
                                isSending = true
                                // The trailing lambda is the completion callback. Clearing
                                // isSending before onDismiss leaves the state consistent even if
                                // the caller keeps the dialog shown.
                                appViewModel.createConversation(user, messageText) {
                                    isSending = false
                                    onDismiss()
                                }
                            }
                        },
                        enabled = messageText.isNotBlank() && !isSending
                    ) {
                        if (isSending) {
                            // The 16dp spinner keeps the button roughly the same size as the Send
                            // label it replaces.
                            CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = theme.accent)
                        } else {
                            Text(
                                "Send",
                                color = if (messageText.isNotBlank()) theme.accent else theme.textSecondary,
                                fontWeight = FontWeight.SemiBold,
                                fontSize = 16.sp
                            )
                        }
                    }
                }

                // "To:" recipient row
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(theme.cardBackground)
                        .padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The image URL comes from the user model, while the initials come from the
                    // caller.
                    AvatarCircle(initials = initials, imageUrl = user.profileImageUrl, size = 44)
                    Spacer(Modifier.width(12.dp))
                    Text(
                        "To: $fullName",
                        color = theme.textPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium
                    )
                }

                // This divider separates the recipient header from the message body. The body
                // field below takes all remaining height through its weight.
                Divider(color = theme.divider)

                // Message body
                OutlinedTextField(
                    value = messageText,
                    onValueChange = { messageText = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(16.dp),
                    placeholder = { Text("Type your message...", color = theme.textSecondary) },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = theme.textPrimary,
                        unfocusedTextColor = theme.textPrimary,
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                        focusedBorderColor = Color.Transparent,
                        unfocusedBorderColor = Color.Transparent
                    )
                )
            }
        }
    }
}
