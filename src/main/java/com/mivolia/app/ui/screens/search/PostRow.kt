/*
 * Draws one post as a row: an avatar circle built from the author's initials and profile image,
 * then a column with the author's name above the post text. All text colors come from the passed
 * theme.
 */
package com.mivolia.app.ui.screens.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.mivolia.app.data.models.Post
import com.mivolia.app.ui.theme.ThemeState

@Composable
internal fun ColumnScope.PostRow(post: Post, theme: ThemeState) {
    Row(
        modifier = Modifier.padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The author may be null, so each field reaches getInitials and AvatarCircle as null in
        // that case.
        AvatarCircle(getInitials(post.author?.firstName, post.author?.lastName), post.author?.profileImageUrl, 32)
        Spacer(modifier = Modifier.width(8.dp))
        // weight(1f) gives the column the width left after the avatar and spacer, so long post
        // text is cut with an ellipsis at two lines instead of running past the row.
        Column(
            modifier = Modifier
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Joins whichever name parts are present, e.g. only a first name shows just that name,
            // and none shows "Unknown".
            val name = listOfNotNull(post.author?.firstName, post.author?.lastName).joinToString(" ").ifEmpty { "Unknown" }
            Text(name, color = theme.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Medium)
            Text(
                post.content, color = theme.textSecondary, fontSize = 13.sp,
                overflow = TextOverflow.Ellipsis, maxLines = 2
            )
        }
    }
}
