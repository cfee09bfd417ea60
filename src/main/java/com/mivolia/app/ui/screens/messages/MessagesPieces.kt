/*
 * Provides the parts of the messages sheet: the team filter bar, the name a conversation shows,
 * the conversation list rows and the two tabs of the new-message picker. None of these uses
 * remember; they read values passed in and report taps through callbacks or through MutableState
 * objects handed in by the caller. conversationListContent writes the tapped conversation and the
 * chat flag straight into those states. The picker tabs leave searching, toggling and sending to
 * their callers.
 */
package com.mivolia.app.ui.screens.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mivolia.app.data.models.Conversation
import com.mivolia.app.data.models.Team
import com.mivolia.app.data.models.User
import com.mivolia.app.ui.components.FilterPill
import com.mivolia.app.ui.theme.ThemeState

/** "All" and one pill per team; tapping a team selects it, "All" clears the filter. */
@Composable
internal fun MessagesTeamFilterBar(teams: List<Team>, selectedTeam: Team?, onTeamSelected: (Team?) -> Unit, theme: ThemeState) {
    LazyRow(
        modifier = Modifier.background(theme.secondaryBackground),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // "All" is selected exactly when selectedTeam is null, and tapping it passes null to clear
        // the filter.
        item { FilterPill("All", selectedTeam == null) { onTeamSelected(null) } }
        // A team counts as selected by matching id, so a reloaded Team object with the same id
        // stays highlighted.
        items(teams, key = { it.id }) { team ->
            FilterPill(team.name, selectedTeam?.id == team.id) { onTeamSelected(team) }
        }
    }
}

/** The name a conversation shows: the other person's, or the team's. */
internal fun conversationName(conversation: Conversation): String =
    conversation.team?.name
        ?: conversation.recipient?.let { listOfNotNull(it.firstName, it.lastName).joinToString(" ").ifEmpty { it.username } }
        ?: "Conversation"

/**
 * Returns the list body as a LazyListScope lambda for a caller's LazyColumn to run; taps write
 * into the two captured MutableStates instead of calling back.
 */
internal fun conversationListContent(
    conversations: List<Conversation>,
    theme: ThemeState,
    selectedConversation: MutableState<Conversation?>,
    showChat: MutableState<Boolean>
): LazyListScope.() -> Unit = {
    items(conversations, key = { it.id }) { conversation ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // Both writes are needed: MessagesScreen opens the chat only when showChat is
                    // true and a conversation is selected.
                    selectedConversation.value = conversation
                    showChat.value = true
                }
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(conversationName(conversation), color = theme.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                // Only the latest message's text is previewed, cut to one line with an ellipsis; a
                // conversation with no last message shows just its name.
                conversation.lastMessage?.let {
                    Text(it.content, color = theme.textMuted, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            // The badge appears only for a positive unread count; zero shows nothing.
            if (conversation.unreadCount > 0) {
                Box(
                    modifier = Modifier.size(22.dp).clip(CircleShape).background(theme.error),
                    contentAlignment = Alignment.Center
                ) { Text("${conversation.unreadCount}", color = Color.White, fontSize = 11.sp) }
            }
        }
        // Each row carries its own divider, so one also follows the last conversation.
        Divider(color = theme.divider)
    }
}

/** Person tab of the new-message picker: a name search over the organization's people. */
@Composable
internal fun PersonContent(
    searchText: String,
    onSearchChange: (String) -> Unit,
    users: List<User>,
    theme: ThemeState,
    onSelectUser: (User) -> Unit
) {
    Column(modifier = Modifier.fillMaxSize()) {
        // The field only reports edits; the caller filters people by the text and passes the
        // matching list in as users.
        OutlinedTextField(
            value = searchText,
            onValueChange = onSearchChange,
            placeholder = { Text("Search people", color = theme.textMuted) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = theme.textPrimary,
                unfocusedTextColor = theme.textPrimary
            )
        )
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Row keys come from ItemKeyAt over users with PersonKey(it), falling back to the
            // user's id when that is null; PersonContentItem receives the whole list and the
            // index, not one user.
            items(count = users.size, key = ItemKeyAt({ PersonKey(it) ?: it.id }, users)) { index ->
                PersonContentItem(users, index, onSelectUser, theme)
            }
        }
    }
}

/** Team tab of the new-message picker: choose teams, write one message, send it to each. */
@Composable
internal fun TeamContent(
    teams: List<Team>,
    selectedTeamIds: Set<String>,
    onToggle: (String) -> Unit,
    teamMessageContent: String,
    onMessageChange: (String) -> Unit,
    isSendingTeamMessage: Boolean,
    onSend: () -> Unit,
    theme: ThemeState
) {
    Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Teams are laid out in a plain Column, not a lazy list, so every team row is composed at
        // once.
        teams.forEach { team ->
            Row(
                modifier = Modifier.fillMaxWidth().clickable { onToggle(team.id) },
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Tapping the row and tapping the box both pass the team's id to onToggle; adding
                // or removing it from the set is the caller's job.
                Checkbox(checked = team.id in selectedTeamIds, onCheckedChange = { onToggle(team.id) })
                Text(team.name, color = theme.textPrimary, fontSize = 15.sp)
            }
        }
        OutlinedTextField(
            value = teamMessageContent,
            onValueChange = onMessageChange,
            placeholder = { Text("Message to the selected teams", color = theme.textMuted) },
            minLines = 3,
            modifier = Modifier.fillMaxWidth(),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = theme.textPrimary,
                unfocusedTextColor = theme.textPrimary
            )
        )
        // Enabled only with at least one team chosen, non-blank text and no send in flight; for
        // example, one team with a message of only spaces leaves it disabled. Because it is
        // disabled while sending, a second tap can't start another send.
        Button(
            onClick = onSend,
            enabled = selectedTeamIds.isNotEmpty() && teamMessageContent.isNotBlank() && !isSendingTeamMessage,
            shape = RoundedCornerShape(20.dp),
            colors = ButtonDefaults.buttonColors(containerColor = theme.accent),
            modifier = Modifier.fillMaxWidth()
        ) {
            // A small spinner replaces the label while isSendingTeamMessage is true.
            if (isSendingTeamMessage) CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
            else Text("Send to Teams")
        }
    }
}
