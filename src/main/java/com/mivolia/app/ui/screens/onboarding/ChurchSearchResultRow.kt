/*
 * Builds the content of one church search result as a lambda in ColumnScope, so a caller can run
 * it inside a column-based container. A fixed-size icon sits on the left and a weighted text
 * column fills the rest. The name always shows, while the location line appears only when city or
 * state is present.
 */
package com.mivolia.app.ui.screens.onboarding

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Church
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mivolia.app.data.models.Organization
import com.mivolia.app.ui.theme.ThemeState

/** Card content for one search result: church icon, organization name and, when known, its city and state. */
internal fun churchSearchResultRow(theme: ThemeState, org: Organization): @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = Modifier.padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The null content description leaves the icon unannounced; the name text beside it
        // identifies the row.
        Icon(
            Icons.Outlined.Church,
            contentDescription = null,
            modifier = Modifier.size(40.dp),
            tint = theme.gold
        )
        Spacer(Modifier.width(16.dp))
        // Weight 1f gives the text all width left after the 40dp icon and the 16dp gap.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                org.name,
                color = theme.textPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
            // listOfNotNull drops missing parts: city "Springfield" with a null state joins to
            // just "Springfield", with no dangling comma, and both null hides the line.
            val locationParts = listOfNotNull(org.city, org.state)
            if (locationParts.isNotEmpty()) {
                Text(
                    locationParts.joinToString(", "),
                    color = theme.textMuted,
                    fontSize = 14.sp
                )
            }
        }
    }
}
