package com.mivolia.app.ui.screens.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AlternateEmail
import androidx.compose.material.icons.filled.Article
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.ChatBubble
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.outlined.NotificationsOff
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mivolia.app.data.models.Notification
import com.mivolia.app.ui.theme.AppTheme
import com.mivolia.app.viewmodel.AppViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationsSheet(
    appViewModel: AppViewModel,
    onDismiss: () -> Unit
) {
    val theme = AppTheme.current
    val notifications by appViewModel.notifications.collectAsState()

    // Every notification lands in exactly one of these two lists, since read is a Boolean. The
    // lists are recomputed on each recomposition from the collected state.
    val unreadNotifications = notifications.filter { !it.read }
    val readNotifications = notifications.filter { it.read }

    // Load notifications when sheet appears
    LaunchedEffect(Unit) {
        appViewModel.loadNotifications()
    }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        containerColor = theme.secondaryBackground,
        dragHandle = {
            BottomSheetDefaults.DragHandle(
                color = theme.textMuted
            )
        }
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 300.dp, max = 600.dp)
        ) {
            // Header
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Notifications",
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    color = theme.textPrimary
                )

                // The bulk action only shows while something is unread. It disappears as soon as
                // the collected state has no unread items left.
                if (unreadNotifications.isNotEmpty()) {
                    TextButton(onClick = {
                        appViewModel.markAllNotificationsRead()
                    }) {
                        Text(
                            "Mark all as read",
                            color = theme.tabBarIconSelected,
                            fontSize = 14.sp
                        )
                    }
                }
            }

            Divider(
                modifier = Modifier.padding(top = 8.dp),
                color = theme.divider
            )

            // The empty state depends only on the whole list being empty. If either section has
            // items, the list is shown and the empty section is skipped.
            if (notifications.isEmpty()) {
                // Empty state
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.NotificationsOff,
                            contentDescription = null,
                            modifier = Modifier.size(48.dp),
                            tint = theme.textMuted
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                        Text(
                            text = "You're all caught up!",
                            fontSize = 16.sp,
                            color = theme.textMuted
                        )
                    }
                }
            } else {
                // Notification list
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(vertical = 8.dp)
                ) {
                    // Unread section
                    if (unreadNotifications.isNotEmpty()) {
                        item {
                            Text(
                                text = "Unread",
                                fontSize = 13.sp,
                                fontWeight = FontWeight.SemiBold,
                                color = theme.textMuted,
                                modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp)
                            )
                        }
                        items(unreadNotifications) { notification ->
                            NotificationItem(
                                notification = notification,
                                isUnread = true,
                                onClick = { appViewModel.markNotificationRead(notification.id) }
                            )
                        }
                    }

                    // Read section
                    if (readNotifications.isNotEmpty()) {
                        item {
                            Text(
                                text = "Earlier",
                                fontSize = 13.sp,
                                fontWeight = FontWeight.SemiBold,
                                color = theme.textMuted,
                                modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp)
                            )
                        }
                        items(readNotifications) { notification ->
                            NotificationItem(
                                notification = notification,
                                isUnread = false,
                                onClick = { }
                            )
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

@Composable
private fun NotificationItem(
    notification: Notification,
    isUnread: Boolean,
    onClick: () -> Unit
) {
    val theme = AppTheme.current

    // The type is lower-cased before matching, so "LIKE" and "like" get the same icon. Unknown
    // types fall back to the generic bell.
    val icon = when (notification.type.lowercase()) {
        "new_post" -> Icons.Filled.Article
        "comment" -> Icons.Filled.ChatBubble
        "like" -> Icons.Filled.Favorite
        "event_reminder" -> Icons.Filled.Event
        "mention" -> Icons.Filled.AlternateEmail
        "task_assigned" -> Icons.Filled.Assignment
        else -> Icons.Filled.Notifications
    }

    // This mapping is kept separate from the icon mapping. A type added to one `when` needs adding
    // to the other, or it gets the default colour while having its own icon. "new_post" already
    // takes the default colour.
    val iconColor = when (notification.type.lowercase()) {
        "like" -> theme.error
        "event_reminder" -> theme.success
        "mention" -> theme.gold
        "task_assigned" -> theme.tabBarIconSelected
        "comment" -> theme.accent
        else -> theme.textSecondary
    }

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        color = if (isUnread) theme.cardBackground else theme.secondaryBackground
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Icon
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(iconColor.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = iconColor
                )
            }

            Spacer(modifier = Modifier.width(12.dp))

            // Content
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = notification.title,
                    fontSize = 15.sp,
                    fontWeight = if (isUnread) FontWeight.SemiBold else FontWeight.Normal,
                    color = theme.textPrimary
                )
                Text(
                    text = notification.body,
                    fontSize = 14.sp,
                    color = theme.textSecondary,
                    maxLines = 2
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = formatNotificationTime(notification.createdAt),
                    fontSize = 12.sp,
                    color = theme.textMuted
                )
            }

            // Unread indicator
            if (isUnread) {
                Spacer(modifier = Modifier.width(8.dp))
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .clip(CircleShape)
                        .background(theme.accent)
                )
            }
        }
    }
}

private fun formatNotificationTime(dateString: String): String {
    // Any parse or format failure is caught and the raw input string is shown unchanged, so a
    // malformed timestamp never crashes the list.
    return try {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
        // Any fractional seconds after the first "." are dropped before parsing, so
        // "2024-05-01T10:00:00.123Z" parses as "2024-05-01T10:00:00". The server stamps times in
        // UTC, so the text is read in UTC. A null parse result falls back to showing the raw string.
        val date = format.parse(dateString.substringBefore(".")) ?: return dateString

        val now = Date()
        val diffMs = now.time - date.time
        // Integer division truncates at each step. A gap of 150 minutes gives 2 hours and 0 days,
        // which shows "2h ago". A timestamp in the future gives a negative difference, which falls
        // through to "Just now".
        val diffMinutes = diffMs / 60000
        val diffHours = diffMinutes / 60
        val diffDays = diffHours / 24

        when {
            // Only gaps of 8 or more whole days get an absolute date such as "Mar 5". A gap of
            // exactly 7 days still shows "7d ago".
            diffDays > 7 -> SimpleDateFormat("MMM d", Locale.getDefault()).format(date)
            diffDays > 0 -> "${diffDays}d ago"
            diffHours > 0 -> "${diffHours}h ago"
            diffMinutes > 0 -> "${diffMinutes}m ago"
            else -> "Just now"
        }
    } catch (e: Exception) {
        dateString
    }
}
