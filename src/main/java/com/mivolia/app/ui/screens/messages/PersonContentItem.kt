/*
 * Renders one row of a user list inside a lazy list: a circular avatar with initials, the user's
 * full name, and a readable form of their role, followed by a divider. The name, initials and role
 * label are all derived from the `User` at `index`. Tapping the row passes that user to
 * `onSelectUser`.
 */
package com.mivolia.app.ui.screens.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.mivolia.app.data.models.User
import com.mivolia.app.ui.theme.ThemeState

@Composable
internal fun LazyItemScope.PersonContentItem(
    items: List<User>,
    index: Int,
    onSelectUser: (User) -> Unit,
    theme: ThemeState
) {
    // `index` must be within `items`, or this lookup throws.
    val user = items[index]
    // Null name parts are dropped, so "Ana" with a null last name gives "Ana". Only when the
    // joined result is empty does "Unknown" appear.
    val fullName = listOfNotNull(user.firstName, user.lastName)
        .joinToString(" ")
        .ifEmpty { "Unknown" }
    val initialsSource = fullName.split(" ")
    // Takes the first letter of the first and last words: "Ana Maria Ruiz" gives "AR", a single
    // word such as "Unknown" gives "U", and an empty first word contributes nothing.
    val initials = buildString {
        append(initialsSource.firstOrNull()?.take(1).orEmpty())
        append(if (initialsSource.size > 1) initialsSource.last().take(1) else "")
    }.uppercase()

    // Keeps the same click lambda across recompositions while onSelectUser and user are unchanged
    val onClick = remember(onSelectUser, user) {
        { onSelectUser(user) }
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 44dp circle uses the theme's gold as its background behind white initials.
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(theme.gold),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = initials,
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(
                text = fullName,
                color = theme.textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium
            )
            // Turns a constant-style role into a label, for example "SUPER_ADMIN" becomes "super
            // admin" and then "Super admin".
            val role = user.role.replace("_", " ").lowercase()
            val roleCap = role.replaceFirstChar { it.uppercase() }
            Text(
                text = roleCap,
                color = theme.textMuted,
                fontSize = 12.sp,
                maxLines = 1
            )
        }
    }
    // Drawn after every row, including the last one in the list.
    Divider(color = theme.divider)
}
