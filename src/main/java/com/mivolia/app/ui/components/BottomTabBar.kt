package com.mivolia.app.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import com.mivolia.app.ui.theme.AppTheme
import com.mivolia.app.viewmodel.AppViewModel
import com.mivolia.app.viewmodel.AppViewModel.Tab

/** One item per tab; tapping an item selects its tab. */
@Composable
fun BottomTabBar(
    appViewModel: AppViewModel,
    selectedTab: Tab,
    onTabSelected: (Tab) -> Unit
) {
    val theme = AppTheme.current
    NavigationBar(containerColor = theme.secondaryBackground) {
        Tab.entries.forEach { tab ->
            val (label, icon) = tabLabelAndIcon(tab)
            NavigationBarItem(
                selected = tab == selectedTab,
                onClick = { onTabSelected(tab) },
                icon = { Icon(icon, contentDescription = null) },
                label = { Text(label) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = theme.tabBarIconSelectedText,
                    selectedTextColor = theme.textPrimary,
                    indicatorColor = theme.tabBarIconSelected,
                    unselectedIconColor = theme.textMuted,
                    unselectedTextColor = theme.textMuted
                )
            )
        }
    }
}

private fun tabLabelAndIcon(tab: Tab): Pair<String, ImageVector> = when (tab) {
    Tab.HOME -> "Home" to Icons.Default.Home
    Tab.CALENDAR -> "Calendar" to Icons.Default.CalendarMonth
    Tab.TASKS -> "Tasks" to Icons.Default.Checklist
    Tab.SEARCH -> "Search" to Icons.Default.Search
    Tab.PROFILE -> "Profile" to Icons.Default.Person
    Tab.BIBLE -> "Bible" to Icons.Default.MenuBook
}
