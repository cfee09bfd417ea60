package com.mivolia.app.ui.screens.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Group
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.mivolia.app.data.models.Post
import com.mivolia.app.data.models.Team
import com.mivolia.app.data.models.User
import com.mivolia.app.ui.theme.AppTheme
import com.mivolia.app.ui.theme.ThemeState

/** Initials of a first and last name, "?" when both are missing. */
internal fun getInitials(first: String?, last: String?): String =
    listOfNotNull(first, last).mapNotNull { it.firstOrNull()?.uppercaseChar() }.joinToString("").ifEmpty { "?" }

/** A round avatar: the image when there is one, over the initials. */
@Composable
internal fun AvatarCircle(initials: String, imageUrl: String?, size: Int) {
    val theme = AppTheme.current
    Box(
        modifier = Modifier.size(size.dp).clip(CircleShape).background(theme.gold),
        contentAlignment = Alignment.Center
    ) {
        Text(initials, color = Color.White, fontSize = (size * 0.38f).sp, fontWeight = FontWeight.SemiBold)
        if (!imageUrl.isNullOrEmpty()) {
            AsyncImage(model = imageUrl, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.size(size.dp))
        }
    }
}

@Composable
internal fun DismissButtonLabel(theme: ThemeState) {
    Text("Done", color = theme.accent, fontSize = 16.sp)
}

@Composable
internal fun ProfileHeader(initials: String, user: User, theme: ThemeState, fullName: String, teamNames: String) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        AvatarCircle(initials, user.profileImageUrl, 80)
        Text(fullName, color = theme.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text("@${user.username}", color = theme.textMuted, fontSize = 14.sp)
        if (teamNames.isNotEmpty()) Text(teamNames, color = theme.accent, fontSize = 13.sp)
    }
}

@Composable
internal fun MessageButtonRow(theme: ThemeState, showMessageDialog: MutableState<Boolean>) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp), horizontalArrangement = Arrangement.Center) {
        Button(
            onClick = { showMessageDialog.value = true },
            shape = RoundedCornerShape(20.dp),
            colors = ButtonDefaults.buttonColors(containerColor = theme.accent)
        ) { Text("Message") }
    }
}

@Composable
private fun SectionHeader(title: String, theme: ThemeState) {
    Text(
        title,
        color = theme.textPrimary,
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 20.dp, bottom = 8.dp)
    )
}

@Composable
internal fun ProfileSectionHeader(theme: ThemeState) = SectionHeader("Profile", theme)

@Composable
internal fun TeamsSectionHeader(theme: ThemeState) = SectionHeader("Teams", theme)

@Composable
internal fun PostsSectionHeader(theme: ThemeState) = SectionHeader("Posts", theme)

@Composable
internal fun TeamItem(teams: List<Team>, index: Int, theme: ThemeState) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Outlined.Group, contentDescription = null, tint = theme.accent)
        Text(teams[index].name, color = theme.textPrimary, fontSize = 15.sp)
    }
}

@Composable
internal fun PostItem(posts: List<Post>, index: Int, theme: ThemeState) {
    Column { PostRow(posts[index], theme) }
}
