/*
 * Renders one team's card body: a header row with an icon, the team name and an expand chevron,
 * then an optional description and, while expanded, the team's members. The caller owns both the
 * expanded flag and the shared map of members keyed by team id, and this composable only reads
 * them. A missing map entry shows a small spinner, an empty list shows placeholder text, and a
 * filled list draws a divider followed by one row per member with avatar, display name and role.
 */
package com.mivolia.app.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.outlined.Group
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.mivolia.app.data.models.Team
import com.mivolia.app.data.models.TeamMemberResponse
import com.mivolia.app.ui.theme.ThemeState

@Composable
fun TeamRowContent(
    team: Team,
    isExpanded: Boolean,
    theme: ThemeState,
    teamMembers: MutableState<Map<String, List<TeamMemberResponse>>>
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Icon(
                Icons.Outlined.Group,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = theme.accent
            )
            // The 20 dp icon plus this 8 dp gap make 28 dp, the same start padding used below for
            // the description, the empty-list text and each member row, so they all line up under
            // the team name.
            Spacer(modifier = Modifier.width(8.dp))
            // Weight 1f gives the name all leftover width, which pushes the chevron to the far end
            // of the row.
            Text(
                text = team.name,
                modifier = Modifier.weight(1f),
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                color = theme.textPrimary
            )
            // The chevron only reflects isExpanded; no click handling is attached here, so
            // toggling must happen in the parent.
            Icon(
                imageVector = if (isExpanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                contentDescription = null,
                tint = theme.textMuted
            )
        }

        // Description
        team.description?.let { desc ->
            Text(
                text = desc,
                modifier = Modifier.padding(start = 28.dp, top = 4.dp),
                fontSize = 12.sp,
                color = theme.textMuted
            )
        }

        // Expanded members
        if (isExpanded) {
            // Reading the state's value during composition subscribes this composable, so
            // assigning a new map recomposes it; changing the existing map's contents in place
            // would not.
            val members = teamMembers.value[team.id]
            when {
                // No entry for this team id is treated as still loading; nothing here starts the
                // fetch, so the spinner stays until the caller adds an entry.
                members == null -> {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .size(20.dp)
                            .padding(top = 8.dp),
                        strokeWidth = 2.dp
                    )
                }
                // An empty list is a loaded team with no members, which is distinct from the
                // missing-entry case above.
                members.isEmpty() -> {
                    Text(
                        text = "No members yet",
                        modifier = Modifier.padding(start = 28.dp, top = 8.dp),
                        fontSize = 13.sp,
                        color = theme.textMuted
                    )
                }
                else -> {
                    // The spacer and divider appear only when there are members to separate from
                    // the header.
                    Spacer(modifier = Modifier.height(8.dp))
                    Divider(color = theme.divider)
                    members.forEach { member ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 28.dp, top = 6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // A null image URL becomes an empty model, and the pill-coloured
                            // circular background then shows as the avatar placeholder.
                            AsyncImage(
                                model = member.user.profileImageUrl ?: "",
                                contentDescription = null,
                                modifier = Modifier
                                    .size(24.dp)
                                    .clip(CircleShape)
                                    .background(theme.pillBackground),
                                contentScale = ContentScale.Crop
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            // The name falls back step by step: firstName "Ana" with a null
                            // lastName gives "Ana", and two nulls give an empty string, so the
                            // username is shown instead.
                            Text(
                                text = listOfNotNull(member.user.firstName, member.user.lastName)
                                    .joinToString(" ")
                                    .ifEmpty { member.user.username },
                                modifier = Modifier.weight(1f),
                                fontSize = 13.sp,
                                color = theme.textPrimary
                            )
                            // The role is lowercased and then its first character is uppercased,
                            // so "ADMIN" becomes "Admin" and "team_lead" becomes "Team_lead".
                            Text(
                                text = member.role.lowercase()
                                    .replaceFirstChar { it.uppercase() },
                                fontSize = 11.sp,
                                color = theme.textMuted
                            )
                        }
                    }
                }
            }
        }
    }
}
