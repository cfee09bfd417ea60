/*
 * Builds the app's top bar from AppViewModel state flows: a row with a create button, the
 * organization logo or name, and search, notifications and messages buttons, followed on some tabs
 * by a team filter strip and, beneath it, a project filter strip. Every flow is collected as
 * Compose state, so each emission recomposes the bar. Every user action goes back to the view
 * model, which owns the tab, filter and create-sheet state; the bar itself only remembers whether
 * the create dropdown is open. The create dropdown's items depend on the selected tab and on
 * whether the current user is a team lead or admin. Team and project colours arrive as hex strings
 * and pass through parseHexColor, which falls back to gray when a string cannot be parsed.
 */
package com.mivolia.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.ChatBubble
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Sensors
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.mivolia.app.data.models.Project
import com.mivolia.app.data.models.Team
import com.mivolia.app.ui.theme.AppTheme
import com.mivolia.app.viewmodel.AppViewModel
import com.mivolia.app.viewmodel.AppViewModel.Tab

/**
 * Reads all its data from appViewModel. The caller's modifier is applied first on the outer
 * column, ahead of the bar's own width, background and inset modifiers.
 */
@Composable
fun TopNavigationBar(
    appViewModel: AppViewModel,
    modifier: Modifier = Modifier
) {
    val theme = AppTheme.current
    // A null organization makes the centre slot fall back to the fixed app name text.
    val currentOrganization by appViewModel.currentOrganization.collectAsState()
    // The selected tab decides which create-menu items appear and whether the filter strips are
    // shown at all.
    val selectedTab by appViewModel.selectedTab.collectAsState()

    // Team filter
    val teams by appViewModel.teams.collectAsState()
    // Besides highlighting a team, a non-null value here is required before the project strip can
    // appear.
    val selectedTeamFilter by appViewModel.selectedTeamFilter.collectAsState()

    // Project filter (shown when team is selected)
    val filteredProjects by appViewModel.filteredProjects.collectAsState()
    // Null means no project filter, which the project strip shows by highlighting its All item.
    val selectedProjectFilter by appViewModel.selectedProjectFilter.collectAsState()

    // Notification / message badges
    val unreadNotificationCount by appViewModel.unreadNotificationCount.collectAsState()
    // Both counts drive badges that are hidden at zero or below and capped in their text at 99+.
    val unreadMessageCount by appViewModel.unreadMessageCount.collectAsState()

    // Admin check for create menu visibility
    val currentUser by appViewModel.currentUser.collectAsState()
    // Comparing with true makes a null currentUser count as not admin, which hides the admin-only
    // create items.
    val isAdmin = currentUser?.isTeamLeadOrAdmin == true

    // Create menu dropdown state
    var showCreateMenu by remember { mutableStateOf(false) }

    // Modifier order matters here. The background is drawn across the full bounds,
    // statusBarsPadding then pushes the content below the system status bar, and the final offset
    // moves that content up 3dp without changing the bar's measured height.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(theme.secondaryBackground)
            .statusBarsPadding()
            .offset(y = (-3).dp)
    ) {
        // Main row: [+] [Logo] [Search] [Bell] [Message]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Left: Create (+) button with context-aware dropdown
            Box(contentAlignment = Alignment.TopStart) {
                // Only opens the dropdown; the view model is not touched until a menu item is
                // chosen.
                IconButton(onClick = { showCreateMenu = true }) {
                    Icon(
                        Icons.Default.Add,
                        contentDescription = "Create",
                        tint = theme.textPrimary
                    )
                }
                // Anchored to this Box so the menu opens from the + button. Dismissing it by
                // tapping outside just closes it and leaves the create state unchanged.
                DropdownMenu(
                    expanded = showCreateMenu,
                    onDismissRequest = { showCreateMenu = false }
                ) {
                    // Each callback runs the same steps in order: resetCreateState, then
                    // showCreate, then the tab assignment, then closing the menu. Because
                    // createTab is written after the reset, whatever the reset puts there is
                    // overwritten by the chosen tab. onNewPost makes no assignment, so the post
                    // path uses the tab as the reset left it.
                    CreateMenuContent(
                        selectedTab = selectedTab,
                        isAdmin = isAdmin,
                        onNewPost = {
                            appViewModel.resetCreateState()
                            appViewModel.showCreate = true
                            showCreateMenu = false
                        },
                        onNewEvent = {
                            appViewModel.resetCreateState()
                            appViewModel.showCreate = true
                            appViewModel.createTab = CreateTab.EVENT
                            showCreateMenu = false
                        },
                        onNewTask = {
                            appViewModel.resetCreateState()
                            appViewModel.showCreate = true
                            appViewModel.createTab = CreateTab.TASK
                            showCreateMenu = false
                        },
                        onLiveBlog = {
                            appViewModel.resetCreateState()
                            appViewModel.showCreate = true
                            appViewModel.createTab = CreateTab.LIVE_BLOG
                            showCreateMenu = false
                        }
                    )
                }
            }

            // Center: Organization logo or name.
            if (currentOrganization != null) {
                // Properties read through the state delegate cannot be smart-cast after the null
                // check, so the value is copied into a local with a non-null assertion.
                val org = currentOrganization!!
                // The horizontal logo wins when both URLs exist. With neither URL, the
                // organization name is shown as bold text instead.
                val logoUrl = org.horizontalLogoUrl ?: org.logoUrl
                if (logoUrl != null) {
                    // A fixed 32dp height with Fit scaling keeps the logo's aspect ratio, so its
                    // width follows the image.
                    AsyncImage(
                        model = logoUrl,
                        contentDescription = org.name,
                        modifier = Modifier.height(32.dp),
                        contentScale = ContentScale.Fit
                    )
                } else {
                    // Limited to a single line, so a long name is clipped rather than wrapped.
                    Text(
                        text = org.name,
                        color = theme.textPrimary,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1
                    )
                }
            } else {
                // Shown only while no organization is loaded.
                Text(
                    text = "MivoLia",
                    color = theme.textPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // Holds the search, notifications and messages buttons. Spacing is zero, so the 4dp
            // spacers give the only gaps. Search switches the selected tab, while the other two
            // buttons call the view model's navigation methods.
            Row(
                horizontalArrangement = Arrangement.spacedBy(0.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Right: Search icon
                IconButton(onClick = { appViewModel.selectTab(Tab.SEARCH) }) {
                    Icon(
                        Icons.Default.Search,
                        contentDescription = "Search",
                        tint = theme.textPrimary
                    )
                }

                Spacer(modifier = Modifier.width(4.dp))

                // Right: Notifications bell with badge
                BadgedBox(
                    badge = {
                        if (unreadNotificationCount > 0) {
                            // Rendered only for counts above zero. For example, a count of 7 shows
                            // 7, while 150 shows 99+.
                            Badge(
                                containerColor = theme.error
                            ) {
                                Text(
                                    text = if (unreadNotificationCount > 99) "99+" else "$unreadNotificationCount",
                                    fontSize = 10.sp
                                )
                            }
                        }
                    }
                ) {
                    IconButton(onClick = { appViewModel.navigateToNotifications() }) {
                        Icon(
                            Icons.Default.Notifications,
                            contentDescription = "Notifications",
                            tint = theme.textPrimary
                        )
                    }
                }

                Spacer(modifier = Modifier.width(4.dp))

                // Right: Messages icon with badge
                BadgedBox(
                    badge = {
                        if (unreadMessageCount > 0) {
                            // Same rule as the notifications badge, applied to the unread message
                            // count.
                            Badge(
                                containerColor = theme.error
                            ) {
                                Text(
                                    text = if (unreadMessageCount > 99) "99+" else "$unreadMessageCount",
                                    fontSize = 10.sp
                                )
                            }
                        }
                    }
                ) {
                    IconButton(onClick = { appViewModel.navigateToMessages() }) {
                        Icon(
                            Icons.Default.ChatBubble,
                            contentDescription = "Messages",
                            tint = theme.textPrimary
                        )
                    }
                }
            }
        }

        // Team filter bar (shown on Home, Calendar, Tasks, and Search tabs)
        if (selectedTab == Tab.HOME || selectedTab == Tab.CALENDAR || selectedTab == Tab.TASKS || selectedTab == Tab.SEARCH) {
            // Reached only on the HOME, CALENDAR, TASKS and SEARCH tabs; this code does not clear
            // the filters when the strips are hidden. Tapping the team that is already selected
            // (compared by id) passes null to setTeamFilter, so a second tap clears the filter.
            // Tapping any other team replaces the filter.
            TeamFilterBar(
                teams = teams,
                selectedTeam = selectedTeamFilter,
                onTeamSelected = { team ->
                    if (selectedTeamFilter?.id == team.id) {
                        appViewModel.setTeamFilter(null)
                    } else {
                        appViewModel.setTeamFilter(team)
                    }
                }
            )

            // Project filter bar (shown when a team with projects is selected)
            if (selectedTeamFilter != null && filteredProjects.isNotEmpty()) {
                // Needs both a selected team and at least one project in filteredProjects. The All
                // item reports null, which clears the filter. Tapping the already selected project
                // also clears it, because equal ids send null, and any other project becomes the
                // filter. With no filter set, an All tap compares null with null and likewise
                // sends null.
                ProjectsFilterBar(
                    projects = filteredProjects,
                    selectedProject = selectedProjectFilter,
                    onProjectSelected = { project ->
                        if (selectedProjectFilter?.id == project?.id) {
                            appViewModel.setProjectFilter(null)
                        } else {
                            appViewModel.setProjectFilter(project)
                        }
                    }
                )
            }
        }

        // Drawn on every tab, beneath whichever strips are visible.
        Divider(color = theme.divider)
    }
}

/** Menu items of the create dropdown, ordered by the currently selected tab. */
@Composable
private fun CreateMenuContent(
    selectedTab: Tab,
    isAdmin: Boolean,
    onNewPost: () -> Unit,
    onNewEvent: () -> Unit,
    onNewTask: () -> Unit,
    onLiveBlog: () -> Unit
) {
    // For any tab not matched below, nothing is emitted, so the opened dropdown has no items. New
    // Event and Live Blog are emitted only for admins, along with most of the dividers around
    // them.
    when (selectedTab) {
        // A non-admin sees New Post then New Task. An admin sees New Post, New Event, New Task and
        // Live Blog, with a divider before each admin item.
        Tab.HOME, Tab.SEARCH, Tab.PROFILE -> {
            DropdownMenuItem(
                text = { Text("New Post") },
                onClick = onNewPost,
                leadingIcon = { Icon(Icons.Default.AutoAwesome, null) }
            )
            if (isAdmin) {
                Divider()
                DropdownMenuItem(
                    text = { Text("New Event") },
                    onClick = onNewEvent,
                    leadingIcon = { Icon(Icons.Default.Event, null) }
                )
            }
            DropdownMenuItem(
                text = { Text("New Task") },
                onClick = onNewTask,
                leadingIcon = { Icon(Icons.Default.Checklist, null) }
            )
            if (isAdmin) {
                Divider()
                DropdownMenuItem(
                    text = { Text("Live Blog") },
                    onClick = onLiveBlog,
                    leadingIcon = { Icon(Icons.Default.Sensors, null) }
                )
            }
        }
        // Admins get New Event first, followed by a divider. Everyone then sees New Post and New
        // Task, and admins get Live Blog after one more divider.
        Tab.CALENDAR -> {
            if (isAdmin) {
                DropdownMenuItem(
                    text = { Text("New Event") },
                    onClick = onNewEvent,
                    leadingIcon = { Icon(Icons.Default.Event, null) }
                )
                Divider()
            }
            DropdownMenuItem(
                text = { Text("New Post") },
                onClick = onNewPost,
                leadingIcon = { Icon(Icons.Default.AutoAwesome, null) }
            )
            DropdownMenuItem(
                text = { Text("New Task") },
                onClick = onNewTask,
                leadingIcon = { Icon(Icons.Default.Checklist, null) }
            )
            if (isAdmin) {
                Divider()
                DropdownMenuItem(
                    text = { Text("Live Blog") },
                    onClick = onLiveBlog,
                    leadingIcon = { Icon(Icons.Default.Sensors, null) }
                )
            }
        }
        // New Task leads and is always separated from New Post by a divider. Admins also get New
        // Event directly after New Post, then Live Blog after a divider.
        Tab.TASKS -> {
            DropdownMenuItem(
                text = { Text("New Task") },
                onClick = onNewTask,
                leadingIcon = { Icon(Icons.Default.Checklist, null) }
            )
            Divider()
            DropdownMenuItem(
                text = { Text("New Post") },
                onClick = onNewPost,
                leadingIcon = { Icon(Icons.Default.AutoAwesome, null) }
            )
            if (isAdmin) {
                DropdownMenuItem(
                    text = { Text("New Event") },
                    onClick = onNewEvent,
                    leadingIcon = { Icon(Icons.Default.Event, null) }
                )
                Divider()
                DropdownMenuItem(
                    text = { Text("Live Blog") },
                    onClick = onLiveBlog,
                    leadingIcon = { Icon(Icons.Default.Sensors, null) }
                )
            }
        }
        // Offers only New Post, plus Live Blog for admins; event and task creation are not offered
        // on this tab.
        Tab.BIBLE -> {
            DropdownMenuItem(
                text = { Text("New Post") },
                onClick = onNewPost,
                leadingIcon = { Icon(Icons.Default.AutoAwesome, null) }
            )
            if (isAdmin) {
                Divider()
                DropdownMenuItem(
                    text = { Text("Live Blog") },
                    onClick = onLiveBlog,
                    leadingIcon = { Icon(Icons.Default.Sensors, null) }
                )
            }
        }
        else -> { /* Other tabs: no menu items */ }
    }
}

/**
 * Draws one tappable column per team, in list order, with a coloured initial avatar and a short
 * label. The selected team gets a ring in its own colour. Taps are only reported through
 * onTeamSelected, leaving the toggle logic to the caller. An empty list yields a strip containing
 * only its padding.
 */
@Composable
fun TeamFilterBar(
    teams: List<Team>,
    selectedTeam: Team?,
    onTeamSelected: (Team) -> Unit
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        items(teams) { team ->
            val theme = AppTheme.current
            // Matched by id, so a different instance of the selected team still highlights.
            val isSelected = selectedTeam?.id == team.id
            // Null when the team has no colour. An unparseable string becomes gray through
            // parseHexColor rather than null, so such a team gets white text on a gray avatar.
            val teamColor = team.color?.let { parseHexColor(it) }

            // The 48dp width fixes each item's slot. The label below is 56dp wide and single-line
            // with an ellipsis, after shortTeamName shortens a few known names.
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(4.dp),
                modifier = Modifier
                    .width(48.dp)
                    .clickable { onTeamSelected(team) }
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // Selected ring
                    if (isSelected) {
                        // A transparent 52dp circle whose 2.5dp border surrounds the 46dp avatar:
                        // (52 - 46) / 2 = 3dp per side, which leaves about 0.5dp between ring and
                        // avatar. It is drawn first, so the avatar sits on top of it.
                        Surface(
                            modifier = Modifier
                                .size(52.dp)
                                .border(
                                    width = 2.5.dp,
                                    color = teamColor ?: theme.primary,
                                    shape = CircleShape
                                ),
                            shape = CircleShape,
                            color = Color.Transparent
                        ) {}
                    }
                    // Avatar circle
                    Surface(
                        modifier = Modifier.size(46.dp),
                        shape = CircleShape,
                        color = teamColor ?: theme.tabBarIcon
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            // Uses the first character, uppercased; an empty name gives an empty
                            // string and so a blank avatar. White text is used only on a team
                            // colour; otherwise the theme's primary text colour is used.
                            Text(
                                text = team.name.take(1).uppercase(),
                                color = if (teamColor != null)
                                    Color.White
                                else
                                    theme.textPrimary,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                }
                // Label
                Text(
                    text = shortTeamName(team.name),
                    fontSize = 10.sp,
                    fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                    color = theme.tabBarIconText,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.width(56.dp)
                )
            }
        }
    }
}

/** Abbreviate team names for compact display under avatar circles. */
private fun shortTeamName(name: String): String = when (name) {
    "Church Admin" -> "Admin"
    "Worship Team" -> "Worship"
    "Youth Ministry" -> "Youth"
    else -> name
}

/**
 * Follows the team strip's layout at a smaller size, but starts with an All item that reports
 * null, which callers use to clear the project filter. Project labels show the full name,
 * truncated with an ellipsis at 50dp.
 */
@Composable
fun ProjectsFilterBar(
    projects: List<Project>,
    selectedProject: Project?,
    onProjectSelected: (Project?) -> Unit
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // "All" item
        item {
            // Tapping always reports null, whatever is currently selected.
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(3.dp),
                modifier = Modifier
                    .width(44.dp)
                    .clickable { onProjectSelected(null) }
            ) {
                val theme = AppTheme.current
                // All is highlighted whenever selectedProject is null. A selected project whose id
                // is not in projects highlights no item at all.
                val isAllSelected = selectedProject == null
                Box(contentAlignment = Alignment.Center) {
                    // When selected, it is filled and bordered in theme.primary with onPrimary
                    // text. Otherwise it uses tabBarIcon with no border.
                    Surface(
                        modifier = Modifier.size(36.dp),
                        shape = CircleShape,
                        color = if (isAllSelected) theme.primary else theme.tabBarIcon,
                        border = if (isAllSelected) BorderStroke(2.5.dp, theme.primary) else null
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            Text(
                                "All",
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Bold,
                                color = if (isAllSelected) theme.onPrimary else theme.textPrimary
                            )
                        }
                    }
                }
                Text(
                    "All",
                    fontSize = 9.sp,
                    fontWeight = if (isAllSelected) FontWeight.SemiBold else FontWeight.Normal,
                    color = theme.tabBarIconText,
                    maxLines = 1,
                    textAlign = TextAlign.Center
                )
            }
        }
        items(projects) { project ->
            val theme = AppTheme.current
            // Matched by id, as in the team strip. The ring is a 40dp circle around a 34dp one,
            // giving 3dp per side for its 2.5dp border.
            val isSelected = selectedProject?.id == project.id
            // Same colour rules as for teams: with no colour the theme colours are used, while an
            // unparseable colour gives gray with a white initial.
            val projColor = project.color?.let { parseHexColor(it) }
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(3.dp),
                modifier = Modifier
                    .width(44.dp)
                    .clickable { onProjectSelected(project) }
            ) {
                Box(contentAlignment = Alignment.Center) {
                    if (isSelected) {
                        Surface(
                            modifier = Modifier
                                .size(40.dp)
                                .border(
                                    width = 2.5.dp,
                                    color = projColor ?: theme.primary,
                                    shape = CircleShape
                                ),
                            shape = CircleShape,
                            color = Color.Transparent
                        ) {}
                    }
                    Surface(
                        modifier = Modifier.size(34.dp),
                        shape = CircleShape,
                        color = projColor ?: theme.tabBarIcon
                    ) {
                        Box(contentAlignment = Alignment.Center) {
                            Text(
                                text = project.name.take(1).uppercase(),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold,
                                color = if (projColor != null)
                                    Color.White
                                else
                                    theme.textPrimary
                            )
                        }
                    }
                }
                Text(
                    text = project.name,
                    fontSize = 9.sp,
                    fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                    color = theme.tabBarIconText,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.width(50.dp)
                )
            }
        }
    }
}

/**
 * A rounded text pill whose fill and text colour switch between the theme's tabBarIcon and
 * tabBarIconSelected pairs. The caller owns isSelected and the click handling.
 */
@Composable
fun FilterPill(
    title: String,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    val theme = AppTheme.current
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(16.dp),
        color = if (isSelected) theme.tabBarIconSelected else theme.tabBarIcon
    ) {
        Text(
            text = title,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            color = if (isSelected) theme.tabBarIconSelectedText else theme.tabBarIconText,
            fontSize = 14.sp,
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal
        )
    }
}

/**
 * When selected, the pill fills with the project's colour, or with tabBarIconSelected if color is
 * null. When unselected, it uses tabBarIcon and, only if a colour string was given, shows a 6dp
 * dot in that colour before the title.
 */
@Composable
fun ProjectFilterPill(
    title: String,
    isSelected: Boolean,
    color: String?,
    onClick: () -> Unit
) {
    val theme = AppTheme.current
    // An unparseable colour string yields gray from parseHexColor, not the theme fallback, because
    // the elvis operator applies only to a null string.
    val pillColor = color?.let { parseHexColor(it) } ?: theme.tabBarIconSelected
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(14.dp),
        color = if (isSelected) pillColor else theme.tabBarIcon
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Keyed on the raw string rather than on pillColor, so pills without a colour never
            // get a dot even though pillColor has a fallback.
            if (color != null && !isSelected) {
                Box(
                    modifier = Modifier
                        .size(6.dp)
                        .clip(CircleShape)
                        .background(pillColor)
                )
            }
            Text(
                text = title,
                color = if (isSelected) theme.tabBarIconSelectedText else theme.tabBarIconText,
                fontSize = 13.sp,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal
            )
        }
    }
}

/**
 * Accepts a colour with or without a leading #. One # is stripped and one added back, so 3366CC
 * and #3366CC both become #3366CC before parsing. android.graphics.Color.parseColor reads #RRGGBB
 * or #AARRGGBB and throws for other forms, such as a three-digit value; that exception is caught
 * and mapped to gray.
 */
private fun parseHexColor(hex: String): Color {
    val cleanHex = hex.removePrefix("#")
    return try {
        Color(android.graphics.Color.parseColor("#$cleanHex"))
    } catch (e: Exception) {
        Color.Gray
    }
}
