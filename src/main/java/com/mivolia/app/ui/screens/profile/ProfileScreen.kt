package com.mivolia.app.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mivolia.app.data.models.TeamMemberResponse
import com.mivolia.app.ui.screens.search.AvatarCircle
import com.mivolia.app.ui.screens.search.getInitials
import com.mivolia.app.ui.theme.AppTheme
import com.mivolia.app.viewmodel.AppViewModel

@Composable
fun ProfileScreen(appViewModel: AppViewModel, modifier: Modifier = Modifier) {
    val theme = AppTheme.current
    val currentUser by appViewModel.currentUser.collectAsState()
    val organization by appViewModel.currentOrganization.collectAsState()
    val teams by appViewModel.teams.collectAsState()
    // Members by team id, filled as rows are first expanded; TeamRowContent shows a spinner for a
    // team not in the map yet.
    val teamMembers = remember { mutableStateOf<Map<String, List<TeamMemberResponse>>>(emptyMap()) }
    // Holds the ids of expanded rows. Remembered only for this composition, so every row starts
    // collapsed when the screen is recreated.
    var expandedTeamIds by remember { mutableStateOf(emptySet<String>()) }
    var showModeration by remember { mutableStateOf(false) }
    // Nothing to show until the signed-in user has loaded (or after logging out).
    val user = currentUser ?: return
    // Only teams listing the user as a member. A team with a null member list counts as having no
    // members.
    val myTeams = teams.filter { t -> t.members.orEmpty().any { it.userId == user.id } }

    // Team rows are composed in a plain loop inside the scrolling column, so every team row is
    // built at once.
    Column(modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            AvatarCircle(getInitials(user.firstName, user.lastName), user.profileImageUrl, 80)
            // Null name parts are dropped before joining. For example, a first name of "Ana" with
            // a null last name gives "Ana". With both null the username is shown.
            Text(
                listOfNotNull(user.firstName, user.lastName).joinToString(" ").ifEmpty { user.username },
                color = theme.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold
            )
            Text(user.email, color = theme.textSecondary, fontSize = 14.sp)
            // "CHURCH_ADMIN" shows as "Church admin".
            Text(user.role.replace("_", " ").lowercase().replaceFirstChar { it.uppercase() }, color = theme.accent, fontSize = 14.sp)
            organization?.let { Text(it.name, color = theme.textMuted, fontSize = 14.sp) }
        }

        Text(
            "My Teams", color = theme.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 8.dp)
        )
        myTeams.forEach { team ->
            val isExpanded = team.id in expandedTeamIds
            // A tap toggles this team only. Other expanded rows stay open.
            Surface(
                onClick = {
                    expandedTeamIds = if (isExpanded) expandedTeamIds - team.id else expandedTeamIds + team.id
                    // Members load on the first expansion only; later taps reuse them.
                    if (!isExpanded && team.id !in teamMembers.value) {
                        // The map is replaced with a copy holding the new entry, so readers of the
                        // state see the change. Re-expanding before this callback arrives starts
                        // another load.
                        appViewModel.loadTeamMembers(team.id) { teamMembers.value = teamMembers.value + (team.id to it) }
                    }
                },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                shape = RoundedCornerShape(12.dp),
                color = theme.cardBackground
            ) {
                TeamRowContent(team, isExpanded, theme, teamMembers)
            }
        }

        // The moderation entry is shown only to team leads and admins.
        if (user.isTeamLeadOrAdmin) {
            Surface(
                onClick = { showModeration = true },
                modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 20.dp),
                shape = RoundedCornerShape(12.dp),
                color = theme.cardBackground
            ) {
                Row(
                    modifier = Modifier.padding(14.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(Icons.Outlined.Shield, contentDescription = null, tint = theme.accent)
                    Text("Moderation", color = theme.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                }
            }
        }

        OutlinedButton(
            onClick = { appViewModel.logout() },
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            shape = RoundedCornerShape(12.dp)
        ) { Text("Log out", color = theme.error, fontSize = 16.sp, fontWeight = FontWeight.SemiBold) }
    }

    // Drawn outside the scrolling column, so the sheet doesn't scroll with the profile. Dismissing
    // clears the flag that shows it.
    if (showModeration) {
        ModerationSheet(appViewModel = appViewModel, onDismiss = { showModeration = false })
    }
}
