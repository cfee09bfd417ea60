package com.mivolia.app.ui.screens.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.mivolia.app.data.models.Event
import com.mivolia.app.data.models.Post
import com.mivolia.app.data.models.Team
import com.mivolia.app.data.models.User
import com.mivolia.app.ui.components.FilterPill
import com.mivolia.app.ui.screens.messages.PersonContentItem
import com.mivolia.app.ui.screens.tasks.parseDate
import com.mivolia.app.ui.theme.AppTheme
import com.mivolia.app.ui.theme.ThemeState
import com.mivolia.app.viewmodel.AppViewModel
import java.text.SimpleDateFormat
import java.util.Locale

@Composable
fun SearchScreen(appViewModel: AppViewModel, modifier: Modifier = Modifier) {
    val theme = AppTheme.current
    val users by appViewModel.users.collectAsState()
    val teams by appViewModel.teams.collectAsState()
    val selectedTeam by appViewModel.selectedTeamFilter.collectAsState()
    val selectedProject by appViewModel.selectedProjectFilter.collectAsState()
    val posts by appViewModel.posts.collectAsState()
    val events by appViewModel.events.collectAsState()
    var query by remember { mutableStateOf("") }
    var category by remember { mutableStateOf(SearchCategory.POSTS) }
    var profileUser by remember { mutableStateOf<User?>(null) }

    // Read fresh each time the tab opens, so new posts and events are found.
    LaunchedEffect(Unit) {
        appViewModel.loadPosts()
        appViewModel.loadEvents()
    }

    // An empty query matches everything; otherwise any of the fields must contain it, ignoring case.
    val q = query.trim()
    fun hit(vararg fields: String?) = q.isEmpty() || fields.any { it?.contains(q, ignoreCase = true) == true }
    // The filter values are keys because matchesFilter reads them from the view model, where a
    // change would not recompute these lists by itself.
    val matchingPosts = remember(posts, q, selectedTeam, selectedProject) {
        posts.filter { appViewModel.matchesFilter(it.teamId, it.projectId) && hit(it.content, it.author?.firstName, it.author?.lastName) }
    }
    val matchingEvents = remember(events, q, selectedTeam, selectedProject) {
        events.filter { appViewModel.matchesFilter(it.teamId, it.projectId) && hit(it.title, it.description, it.location) }
    }
    // People and teams have no project, so only the team filter narrows them: a team's members, the team itself.
    val matchingPeople = remember(users, q, selectedTeam) {
        users.filter { u ->
            (selectedTeam == null || selectedTeam?.members.orEmpty().any { it.userId == u.id }) &&
                hit(u.firstName, u.lastName, u.username, listOfNotNull(u.firstName, u.lastName).joinToString(" "))
        }
    }
    val matchingTeams = remember(teams, q, selectedTeam) {
        teams.filter { t -> (selectedTeam == null || t.id == selectedTeam?.id) && hit(t.name, t.description) }
    }

    Column(modifier = modifier.fillMaxSize()) {
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            placeholder = { Text("Search ${category.label.lowercase()}", color = theme.textMuted) },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null, tint = theme.textMuted) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = theme.textPrimary,
                unfocusedTextColor = theme.textPrimary
            )
        )
        Row(modifier = Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            SearchCategory.entries.forEach { c -> FilterPill(title = c.label, isSelected = c == category, onClick = { category = c }) }
        }
        LazyColumn(modifier = Modifier.fillMaxSize().padding(top = 8.dp)) {
            when (category) {
                SearchCategory.POSTS -> items(matchingPosts.size) { PostItem(matchingPosts, it, theme) }
                SearchCategory.PEOPLE -> items(matchingPeople.size) { PersonContentItem(matchingPeople, it, { user -> profileUser = user }, theme) }
                SearchCategory.TEAMS -> items(matchingTeams.size) { TeamItem(matchingTeams, it, theme) }
                SearchCategory.EVENTS -> items(matchingEvents.size) { EventRow(matchingEvents[it], theme) }
            }
        }
    }

    profileUser?.let { user ->
        UserProfileDialog(user, teams, posts, appViewModel, theme, onDismiss = { profileUser = null })
    }
}

@Composable
private fun EventRow(event: Event, theme: ThemeState) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp)) {
        Text(event.title, color = theme.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        // An unreadable start time is shown as sent.
        val start = parseDate(event.startTime)?.let { SimpleDateFormat("EEE, MMM d, h:mm a", Locale.getDefault()).format(it) } ?: event.startTime
        Text(listOfNotNull(start, event.location).joinToString(" · "), color = theme.textMuted, fontSize = 13.sp)
    }
    Divider(color = theme.divider)
}

/** A person's profile: their teams (from the teams' member lists) and all their posts; Message opens SendMessageDialog. */
@Composable
private fun UserProfileDialog(
    user: User,
    teams: List<Team>,
    posts: List<Post>,
    appViewModel: AppViewModel,
    theme: ThemeState,
    onDismiss: () -> Unit
) {
    val showMessageDialog = remember { mutableStateOf(false) }
    val userTeams = teams.filter { t -> t.members.orEmpty().any { it.userId == user.id } }
    val fullName = listOfNotNull(user.firstName, user.lastName).joinToString(" ").ifEmpty { user.username }
    val initials = getInitials(user.firstName, user.lastName)
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(
            modifier = Modifier.fillMaxWidth().fillMaxHeight(0.9f).padding(vertical = 24.dp),
            shape = RoundedCornerShape(20.dp),
            color = theme.cardBackground
        ) {
            UserProfileDialogBody(
                theme = theme,
                onDismiss = onDismiss,
                userTeams = userTeams,
                userPosts = posts.filter { it.authorId == user.id },
                initials = initials,
                user = user,
                fullName = fullName,
                teamNames = userTeams.joinToString(", ", transform = TeamNameTransform),
                showMessageDialog = showMessageDialog
            )
        }
    }
    if (showMessageDialog.value) {
        SendMessageDialog(theme, user, initials, fullName, appViewModel, onDismiss = { showMessageDialog.value = false })
    }
}
