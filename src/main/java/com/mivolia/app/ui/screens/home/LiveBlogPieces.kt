/*
 * Holds small pieces for showing live blogs. The red LIVE badge marks each live blog entry in the
 * home feed, and the close icon takes its tint from a theme passed in. A LazyListScope extension
 * adds one row per live blog post to whatever lazy list calls it, and those rows read AppTheme
 * themselves.
 */
package com.mivolia.app.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.mivolia.app.data.models.LiveBlogPost
import com.mivolia.app.ui.theme.AppTheme
import com.mivolia.app.ui.theme.ThemeState

/** A red "LIVE" pill with a white dot. */
@Composable
internal fun LiveBadge() {
    // The colours are fixed rather than taken from the theme, so the badge looks the same in every
    // theme.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(Color(0xFFE53935))
            .padding(horizontal = 8.dp, vertical = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.size(6.dp).clip(CircleShape).background(Color.White))
        Text("LIVE", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun LiveBlogCloseIcon(theme: ThemeState) {
    Icon(Icons.Default.Close, contentDescription = "Close", tint = theme.textPrimary)
}

/** One row per live blog post: author, time, text and images. */
internal fun LazyListScope.liveBlogPostItems(posts: List<LiveBlogPost>) {
    // Rows are keyed by post id, so ids must be unique within posts; the lazy list rejects a
    // duplicate key.
    items(posts, key = { it.id }) { post ->
        val theme = AppTheme.current
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(post.author.displayName, color = theme.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                // Shows the first 16 characters of createdAt with 'T' turned into a space, so an
                // ISO-style timestamp keeps date, hour and minute and drops seconds and zone. The
                // text is not converted to the device's time zone, and a shorter string is shown
                // whole.
                Text(post.createdAt.take(16).replace('T', ' '), color = theme.textMuted, fontSize = 12.sp)
            }
            // Content is optional, so an image-only post shows just its header and images.
            post.content?.let { Text(it, color = theme.textSecondary, fontSize = 15.sp) }
            post.imageUrls.forEach { url ->
                AsyncImage(model = url, contentDescription = null, modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)))
            }
        }
        // The divider belongs to each item, so one also follows the last post.
        Divider(color = theme.divider)
    }
}
