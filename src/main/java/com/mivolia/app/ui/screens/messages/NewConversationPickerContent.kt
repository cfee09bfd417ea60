/*
 * Shows a picker for starting a conversation, with a tab row that switches between choosing one
 * person and sending a message to teams. The caller owns all state and passes it in as
 * MutableState holders, and this composable writes back to them. In team mode, tapping teams adds
 * or removes their ids in a set. Sending trims the draft and sends it to the selected teams in a
 * coroutine. It then reloads conversations, clears the draft and selection, and dismisses.
 */
package com.mivolia.app.ui.screens.messages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Divider
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.mivolia.app.data.models.Team
import com.mivolia.app.data.models.User
import com.mivolia.app.ui.theme.ThemeState
import com.mivolia.app.viewmodel.AppViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun NewConversationPickerContent(
    paddingValues: PaddingValues,
    theme: ThemeState,
    filteredUsers: List<User>,
    onSelectUser: (User) -> Unit,
    mode: MutableState<Int>,
    searchText: MutableState<String>,
    teams: State<List<Team>>,
    selectedTeamIds: MutableState<Set<String>>,
    teamMessageContent: MutableState<String>,
    isSendingTeamMessage: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    appViewModel: AppViewModel,
    onDismiss: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Tab index and mode share one value, so mode must stay 0 or 1 for the row to highlight a
        // tab.
        TabRow(
            selectedTabIndex = mode.value,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
            containerColor = theme.secondaryBackground,
            contentColor = theme.textPrimary,
        ) {
            Tab(
                selected = mode.value == 0,
                onClick = { mode.value = 0 },
                text = { Text("Person") }
            )
            Tab(
                selected = mode.value == 1,
                onClick = { mode.value = 1 },
                text = { Text("Team") }
            )
        }
        Divider(color = theme.divider)

        // Any mode other than 0 shows the team content, not only 1.
        if (mode.value == 0) {
            // The search text goes in as a plain value plus a setter, so typing writes back to the
            // caller's state.
            PersonContent(
                searchText.value,
                { searchText.value = it },
                filteredUsers,
                theme,
                onSelectUser
            )
        } else {
            TeamContent(
                teams = teams.value,
                selectedTeamIds = selectedTeamIds.value,
                // Adds the team to the selection, or removes it if already selected
                onToggle = { id ->
                    selectedTeamIds.value = selectedTeamIds.value.toMutableSet().also {
                        if (id in it) it.remove(id) else it.add(id)
                    }
                },
                teamMessageContent = teamMessageContent.value,
                onMessageChange = { teamMessageContent.value = it },
                isSendingTeamMessage = isSendingTeamMessage.value,
                onSend = {
                    val content = teamMessageContent.value.trim()
                    if (content.isNotEmpty()) {
                        // Set before launching, so the team content gets the sending flag on the
                        // same tap.
                        isSendingTeamMessage.value = true
                        coroutineScope.launch {
                            appViewModel.sendTeamMessage(selectedTeamIds.value.toList(), content)
                            // Runs after the send call in the same coroutine, so the reload
                            // follows the send.
                            appViewModel.loadConversations()
                            // Resets run only after send and reload, then the picker closes.
                            isSendingTeamMessage.value = false
                            teamMessageContent.value = ""
                            selectedTeamIds.value = emptySet()
                            onDismiss()
                        }
                    }
                },
                theme = theme,
            )
        }
    }
}
