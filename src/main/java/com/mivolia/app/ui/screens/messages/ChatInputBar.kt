/*
 * Renders a chat composer as a callable composable: a themed multi-line text field and a send
 * button side by side under a divider. The text lives in the shared messageText state, which the
 * field writes on each edit and the button reads to decide whether sending is allowed. Pressing
 * send trims and clears the text, then sends it through the view model in the given coroutine
 * scope. When the send callback returns a non-null message, it is appended to the shared messages
 * state.
 */
package com.mivolia.app.ui.screens.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.mivolia.app.data.models.Conversation
import com.mivolia.app.data.models.Message
import com.mivolia.app.ui.theme.ThemeState
import com.mivolia.app.viewmodel.AppViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Message input bar at the bottom of the chat screen
internal class ChatInputBar(
    private val theme: ThemeState,
    private val messageText: MutableState<String>,
    private val focusManager: FocusManager,
    private val coroutineScope: CoroutineScope,
    private val appViewModel: AppViewModel,
    private val conversation: Conversation,
    private val messages: MutableState<List<Message>>
) : @Composable () -> Unit {
    /**
     * Each call reads messageText.value and the theme colours during composition, so any change to
     * that state recomposes the bar.
     */
    @Composable
    override fun invoke() {
        Column {
            Divider(color = theme.divider)

            // Bottom alignment keeps the send button level with the field's lower edge as the
            // field grows toward its six-line maximum.
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(theme.secondaryBackground)
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Bottom
            ) {
                // The weight gives the field all the width that the button and the 8 dp gap leave
                // free. The value-change lambda is remembered, so the same instance is passed on
                // each recomposition.
                OutlinedTextField(
                    value = messageText.value,
                    onValueChange = remember { { text: String -> messageText.value = text } },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("Message...", color = theme.textSecondary) },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Default),
                    maxLines = 6,
                    shape = RoundedCornerShape(20.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = theme.textPrimary,
                        unfocusedTextColor = theme.textPrimary,
                        focusedContainerColor = theme.cardBackground,
                        unfocusedContainerColor = theme.cardBackground,
                        cursorColor = theme.accent,
                        focusedBorderColor = Color.Transparent,
                        unfocusedBorderColor = Color.Transparent
                    )
                )

                // Whitespace-only text counts as empty. For example, "   " trims to "", so the
                // button is disabled and greyed out, while " hi " enables it and is sent as "hi".
                val canSend = messageText.value.trim().isNotEmpty()
                IconButton(
                    onClick = {
                        if (canSend) {
                            focusManager.clearFocus()
                            // The text must be read before the next line clears the field, or an
                            // empty string would be sent.
                            val text = messageText.value.trim()
                            messageText.value = ""
                            // The field is cleared before the send starts, and nothing here puts
                            // the text back if the send yields no message.
                            coroutineScope.launch {
                                // refreshAll runs on every callback, including a null result. The
                                // append builds a new list, so the state gets a new value and the
                                // list recomposes.
                                appViewModel.sendMessage(
                                    conversation.id,
                                    // Used only while the conversation has no thread (empty id):
                                    // the first message to a new person creates it.
                                    conversation.recipientId.orEmpty(),
                                    text,
                                    "text"
                                ) { result ->
                                    appViewModel.refreshAll()
                                    // The message the server stored is appended only after the
                                    // send callback runs; a failed send appends nothing.
                                    result?.let { messages.value = messages.value + it }
                                }
                            }
                        }
                    },
                    enabled = canSend
                ) {
                    // The tint follows the same canSend value as enabled, so the icon's colour
                    // shows whether a press would send.
                    Icon(
                        Icons.Default.Send,
                        contentDescription = "Send",
                        tint = if (canSend) theme.accent else theme.textSecondary
                    )
                }
            }
        }
    }
}
