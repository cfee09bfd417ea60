/*
 * Shows the messages screen body as a team filter bar above one of three states: a loading
 * spinner, an empty message or the conversation list. The caller owns all the state objects; this
 * function reads them and writes only `showNewMessagePicker` directly. A team tap goes to
 * `appViewModel.setTeamFilter`, and the new filter and list come back through `selectedTeamFilter`
 * and `filteredConversations`.
 */
package com.mivolia.app.ui.screens.messages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.mivolia.app.data.models.Conversation
import com.mivolia.app.data.models.Team
import com.mivolia.app.ui.theme.ThemeState
import com.mivolia.app.viewmodel.AppViewModel

// Scaffold body of the messages screen: team filter bar followed by loading, empty or list content.
@Composable
internal fun MessagesScreenBody(
    paddingValues: PaddingValues,
    theme: ThemeState,
    filteredConversations: List<Conversation>,
    teams: State<List<Team>>,
    selectedTeamFilter: State<Team?>,
    appViewModel: AppViewModel,
    isLoading: MutableState<Boolean>,
    conversations: State<List<Conversation>>,
    showNewMessagePicker: MutableState<Boolean>,
    selectedConversation: MutableState<Conversation?>,
    showChat: MutableState<Boolean>
) {
    // Filling the size and applying the scaffold padding keeps the filter bar and content clear of
    // the scaffold's bars.
    Column(
        modifier = Modifier.fillMaxSize().padding(paddingValues)
    ) {
        // The filter bar keeps no selection of its own. The current values are read here, and a
        // pick goes through the view model, so the bar changes only when `selectedTeamFilter`
        // changes.
        MessagesTeamFilterBar(
            teams = teams.value,
            selectedTeam = selectedTeamFilter.value,
            onTeamSelected = { team ->
                appViewModel.setTeamFilter(team)
            },
            theme = theme
        )

        // The spinner shows only while loading and no conversations have been fetched yet. For
        // example, with `isLoading` true and three conversations already held, this branch is
        // skipped and the list or empty state stays visible during the reload.
        if (isLoading.value && conversations.value.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator(color = theme.accent)
                    Text("Loading messages...", color = theme.textMuted, fontSize = 14.sp)
                }
            }
        } else if (filteredConversations.isEmpty()) {
            // This is reached when the filtered list is empty. That covers both having no
            // conversations at all and having conversations that don't match the selected team.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(Icons.Default.Forum, null, modifier = Modifier.size(50.dp), tint = theme.textMuted)
                    // The `!!` follows a null check on the same state value in this expression, so
                    // the team's name appears only when a filter is active.
                    Text(
                        text = if (selectedTeamFilter.value != null) "No Messages in ${selectedTeamFilter.value!!.name}" else "No Messages Yet",
                        color = theme.textPrimary,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text("Start a conversation with someone", color = theme.textMuted, fontSize = 14.sp)
                    // `remember` keeps one click lambda across recompositions. It captures the
                    // `MutableState` object itself, so setting it to true updates the caller's
                    // state.
                    Button(
                        onClick = remember { { showNewMessagePicker.value = true } },
                        shape = RoundedCornerShape(20.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = theme.accent, contentColor = Color.White)
                    ) { Text("New Message") }
                }
            }
        } else {
            // The list branch passes the filtered conversations and both selection states to
            // `conversationListContent`, which builds the lazy list's items.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                content = conversationListContent(filteredConversations, theme, selectedConversation, showChat)
            )
        }
    }
}
