/*
 * Runs the messages bottom sheet, which shows one of three views in the same space: a chat, the
 * new-message picker or the conversation list. MessagesScreen keeps the view state in remembered
 * MutableState objects and passes them down, so list rows, the picker and the chat's back button
 * switch views by writing to them. Conversations are loaded when the screen enters composition and
 * are filtered by the shared team filter. ChatScreen loads a conversation's messages when it opens
 * and draws them above the input bar.
 */
package com.mivolia.app.ui.screens.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mivolia.app.data.models.Conversation
import com.mivolia.app.data.models.Message
import com.mivolia.app.ui.theme.AppTheme
import com.mivolia.app.ui.theme.ThemeState
import com.mivolia.app.viewmodel.AppViewModel

/** The messages sheet: the conversation list, or the chat / new-message picker that replaces it. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MessagesScreen(appViewModel: AppViewModel, onDismiss: () -> Unit) {
    val theme = AppTheme.current
    // Kept as State objects rather than delegated values because they are handed down whole to the
    // picker and MessagesScreenBody.
    val conversations = appViewModel.conversations.collectAsState()
    val teams = appViewModel.teams.collectAsState()
    val selectedTeamFilter = appViewModel.selectedTeamFilter.collectAsState()
    val users by appViewModel.users.collectAsState()
    val currentUser by appViewModel.currentUser.collectAsState()
    // Starts true and is cleared after the first load attempt, whether the load succeeds or
    // throws.
    val isLoading = remember { mutableStateOf(true) }
    val showNewMessagePicker = remember { mutableStateOf(false) }
    val selectedConversation = remember { mutableStateOf<Conversation?>(null) }
    val showChat = remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()

    LaunchedEffect(Unit) {
        // runCatching swallows a failing load so that the next line still runs and the sheet
        // leaves its loading state; the error itself is dropped.
        runCatching { appViewModel.loadConversations() }
        isLoading.value = false
    }

    // A team filter keeps that team's conversations; direct conversations belong to no team, so
    // they show only under "All".
    val filteredConversations = selectedTeamFilter.value
        ?.let { team -> conversations.value.filter { it.teamId == team.id } }
        ?: conversations.value

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = theme.primaryBackground
    ) {
        // The inner box takes 90% of the available height, so all three views share the same sheet
        // size.
        Box(modifier = Modifier.fillMaxWidth().fillMaxHeight(0.9f)) {
            val conversation = selectedConversation.value
            // The chat takes precedence over the picker and the list, but only while a
            // conversation is set; showChat with no conversation falls through to the other views.
            if (showChat.value && conversation != null) {
                // Back leads to the list: opening a chat from the picker closes the picker first,
                // and the list never has it open.
                ChatScreen(appViewModel, conversation, theme, onBack = {
                    showChat.value = false
                    selectedConversation.value = null
                })
            } else if (showNewMessagePicker.value) {
                // closePicker only clears the flag; because the chat branch is tested first,
                // onSelectUser can close the picker and raise showChat in either order.
                val closePicker = { showNewMessagePicker.value = false }
                // mode and searchText are remembered inside this branch, so they are forgotten
                // when the picker closes and start again at 0 and empty on the next opening.
                val mode = remember { mutableStateOf(0) }
                val searchText = remember { mutableStateOf("") }
                Scaffold(
                    topBar = { MessagesHeader("New Message", theme, Icons.Default.ArrowBack, "Back", closePicker) },
                    containerColor = theme.primaryBackground
                ) { paddingValues ->
                    NewConversationPickerContent(
                        paddingValues = paddingValues,
                        theme = theme,
                        // The user can't message themselves; the search matches anywhere in the full name.
                        filteredUsers = users.filter {
                            // A null currentUser excludes no one, and an empty or all-space search
                            // matches every user, since any string contains the empty string; a
                            // search of "ma" matches any joined first and last name containing
                            // "ma" in any case.
                            it.id != currentUser?.id && listOfNotNull(it.firstName, it.lastName).joinToString(" ")
                                .contains(searchText.value.trim(), ignoreCase = true)
                        },
                        onSelectUser = { user ->
                            // An existing chat with the person opens as it is; otherwise the chat
                            // starts with no thread (empty id) and its first message creates one.
                            selectedConversation.value = conversations.value.firstOrNull { it.teamId == null && it.recipientId == user.id }
                                ?: Conversation("", user.id, null, user, null, null, 0)
                            closePicker()
                            showChat.value = true
                        },
                        mode = mode,
                        searchText = searchText,
                        teams = teams,
                        selectedTeamIds = remember { mutableStateOf(emptySet()) },
                        teamMessageContent = remember { mutableStateOf("") },
                        isSendingTeamMessage = remember { mutableStateOf(false) },
                        coroutineScope = coroutineScope,
                        appViewModel = appViewModel,
                        onDismiss = closePicker
                    )
                }
            } else {
                // The list view: a header with Close and a New Message action, and a body that
                // gets the filtered list together with the states it writes to open chats or the
                // picker.
                Scaffold(
                    topBar = {
                        MessagesHeader("Messages", theme, Icons.Default.Close, "Close", onDismiss) {
                            // Opens the picker; since the chat check comes first, the picker shows
                            // only while no chat is open.
                            IconButton(onClick = { showNewMessagePicker.value = true }) {
                                Icon(Icons.Default.Edit, "New Message", tint = theme.accent)
                            }
                        }
                    },
                    containerColor = theme.primaryBackground
                ) { paddingValues ->
                    MessagesScreenBody(
                        paddingValues, theme, filteredConversations, teams, selectedTeamFilter, appViewModel,
                        isLoading, conversations, showNewMessagePicker, selectedConversation, showChat
                    )
                }
            }
        }
    }
}

/** Title row of each view of the sheet: a leading button (close or back), the title, an action. */
@Composable
private fun MessagesHeader(
    title: String,
    theme: ThemeState,
    icon: ImageVector,
    iconDescription: String,
    onIconClick: () -> Unit,
    action: @Composable () -> Unit = {}
) {
    // The title takes weight(1f), which pushes action to the far end; the default action is empty,
    // so the picker and chat headers have just the leading button and the title.
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onIconClick) { Icon(icon, iconDescription, tint = theme.textPrimary) }
        Text(title, fontSize = 20.sp, fontWeight = FontWeight.Bold, color = theme.textPrimary, modifier = Modifier.weight(1f))
        action()
    }
}

/** One conversation: its messages, the user's own on the right, and the input bar below. */
@Composable
private fun ChatScreen(appViewModel: AppViewModel, conversation: Conversation, theme: ThemeState, onBack: () -> Unit) {
    val currentUser by appViewModel.currentUser.collectAsState()
    // Keyed on the conversation id, so a different conversation starts from an empty list instead
    // of showing the previous one's messages until its load finishes.
    val messages = remember(conversation.id) { mutableStateOf<List<Message>>(emptyList()) }
    // The draft is not keyed on the conversation; ChatInputBar receives it along with messages.
    val messageText = remember { mutableStateOf("") }
    val focusManager = LocalFocusManager.current
    val coroutineScope = rememberCoroutineScope()

    // Opening loads the messages and marks the conversation read on the server. A chat with a new
    // person has no thread yet (empty id) until its first message creates it.
    LaunchedEffect(conversation.id) {
        if (conversation.id.isNotEmpty()) {
            // A failed load leaves messages unchanged, which on a fresh open is the empty list.
            runCatching { appViewModel.openConversation(conversation.id) }.onSuccess { messages.value = it }
        }
    }

    Scaffold(
        topBar = { MessagesHeader(conversationName(conversation), theme, Icons.Default.ArrowBack, "Back", onBack) },
        // Called through invoke(): the input bar's class can't stand in for a composable lambda at run time.
        bottomBar = { ChatInputBar(theme, messageText, focusManager, coroutineScope, appViewModel, conversation, messages).invoke() },
        containerColor = theme.primaryBackground
    ) { paddingValues ->
        // Reversed layout keeps the newest message at the bottom, in view, as in any chat.
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(paddingValues),
            reverseLayout = true,
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // If messages are held oldest first, asReversed gives a reversed view without copying:
            // [m1, m2, m3] becomes m3, m2, m1, and the reversed layout draws m3 at the bottom.
            items(messages.value.asReversed(), key = { MessageKey(it)!! }) { message ->
                val own = message.senderId == currentUser?.id
                // Own messages align to the end with white text on the accent colour; others align
                // to the start on the card background.
                Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = if (own) Alignment.End else Alignment.Start) {
                    // In a team conversation several people write, so theirs carry the sender's name.
                    if (!own && conversation.teamId != null) {
                        // Needs a sender on the message; the label joins whichever of the sender's
                        // first and last name exist.
                        message.sender?.let { Text(listOfNotNull(it.firstName, it.lastName).joinToString(" "), color = theme.textMuted, fontSize = 12.sp) }
                    }
                    Text(
                        message.content,
                        color = if (own) Color.White else theme.textPrimary,
                        fontSize = 15.sp,
                        modifier = Modifier
                            .widthIn(max = 280.dp)
                            .background(if (own) theme.accent else theme.cardBackground, RoundedCornerShape(16.dp))
                            .padding(horizontal = 12.dp, vertical = 8.dp)
                    )
                }
            }
        }
    }
}
