/*
 * Builds the home feed as one scrolling list. Live blog entries come first, then the posts that
 * pass the team and project filters, then a placeholder when no post passes. HomeScreen collects
 * posts, live blogs, the current user and both filters from AppViewModel. Tapping a blog entry
 * reloads the live blogs and stores that blog's id, and a viewer is drawn after the list for
 * whichever loaded blog has that id. PostCard draws each post as plain text, or as large text on a
 * gradient when its background style is known, and can offer a Report action that opens the view
 * model's report sheet.
 */
package com.mivolia.app.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mivolia.app.data.models.LiveBlog
import com.mivolia.app.data.models.Post
import com.mivolia.app.ui.screens.search.AvatarCircle
import com.mivolia.app.ui.screens.search.getInitials
import com.mivolia.app.ui.theme.AppTheme
import com.mivolia.app.viewmodel.AppViewModel

/** The feed: active live blogs on top, then the organization's posts that pass the filter bars. */
@Composable
fun HomeScreen(appViewModel: AppViewModel, modifier: Modifier = Modifier) {
    val theme = AppTheme.current
    val posts by appViewModel.posts.collectAsState()
    val liveBlogs by appViewModel.liveBlogs.collectAsState()
    val currentUser by appViewModel.currentUser.collectAsState()
    // matchesFilter reads the filters from the view model; collecting them here refilters the list
    // whenever either changes.
    val selectedTeam by appViewModel.selectedTeamFilter.collectAsState()
    val selectedProject by appViewModel.selectedProjectFilter.collectAsState()
    val shownPosts = remember(posts, selectedTeam, selectedProject) {
        posts.filter { appViewModel.matchesFilter(it.teamId, it.projectId) }
    }
    // The viewer is kept by id, so it shows the blog's newest posts after the list reloads.
    var openBlogId by remember { mutableStateOf<String?>(null) }

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // No item keys: the list then holds its place by position, so a blog or post that arrives
        // at the top shows at the top instead of above the first visible row.
        items(liveBlogs) { blog ->
            LiveBlogEntry(blog) {
                // Runs on every tap, not just the first, so each opening of a blog asks for fresh
                // live blog data.
                appViewModel.loadLiveBlogs()
                openBlogId = blog.id
            }
        }
        items(shownPosts) { post ->
            // Own posts and posts without a known author have no Report action.
            val onReport = post.authorId?.takeIf { it != currentUser?.id }?.let { authorId ->
                { appViewModel.openReportSheet(post.id, authorId) }
            }
            PostCard(post, onReport)
        }
        // The placeholder appears whenever no post passes the filters, even when live blog entries
        // fill the top of the list.
        if (shownPosts.isEmpty()) {
            item {
                Text(
                    "No posts yet",
                    color = theme.textMuted,
                    fontSize = 15.sp,
                    modifier = Modifier.fillMaxWidth().padding(top = 32.dp),
                    textAlign = TextAlign.Center
                )
            }
        }
    }

    // If the stored id is not in the current liveBlogs, for example after a reload drops that
    // blog, nothing is drawn, yet openBlogId stays set; only the dismiss callback resets it to
    // null.
    liveBlogs.find { it.id == openBlogId }?.let { blog ->
        LiveBlogViewer(blog, onDismiss = { openBlogId = null })
    }
}

/**
 * A tappable feed row for one live blog: the LIVE badge, then title and author in a column that
 * takes the remaining width.
 */
@Composable
private fun LiveBlogEntry(blog: LiveBlog, onOpen: () -> Unit) {
    val theme = AppTheme.current
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onOpen),
        shape = RoundedCornerShape(12.dp),
        color = theme.cardBackground
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            LiveBadge()
            Column(modifier = Modifier.weight(1f)) {
                // An empty blog title falls back to the linked event's title, then to "Live Blog";
                // a title of spaces only is not empty and is shown as is.
                Text(blog.title.ifEmpty { blog.event?.title ?: "Live Blog" }, color = theme.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Text(blog.author.displayName, color = theme.textMuted, fontSize = 13.sp)
            }
        }
    }
}

/**
 * Draws one post card. onReport decides whether the flag button appears, and the post's
 * backgroundStyle and textAlignment choose between a plain body and a gradient text card.
 */
@Composable
private fun PostCard(post: Post, onReport: (() -> Unit)?) {
    val theme = AppTheme.current
    // A text post is one made with a background style; a style the app doesn't know is shown as a
    // regular post.
    val style = BackgroundStyle.entries.find { it.apiValue == post.backgroundStyle }
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = theme.cardBackground) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                AvatarCircle(getInitials(post.author?.firstName, post.author?.lastName), post.author?.profileImageUrl, 36)
                Column(modifier = Modifier.weight(1f)) {
                    // Joins whichever of first and last name exist, so a first name alone stands
                    // by itself; with neither, or with no author, it reads "Unknown".
                    val name = listOfNotNull(post.author?.firstName, post.author?.lastName).joinToString(" ").ifEmpty { "Unknown" }
                    Text(name, color = theme.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    // The team line appears only for posts with a team, and the project name
                    // follows a middle dot when present; a project without a team shows nothing.
                    post.team?.let { team ->
                        Text(listOfNotNull(team.name, post.project?.name).joinToString(" · "), color = theme.textMuted, fontSize = 12.sp)
                    }
                }
                if (onReport != null) {
                    IconButton(onClick = onReport) {
                        Icon(Icons.Outlined.Flag, contentDescription = "Report", tint = theme.textMuted)
                    }
                }
            }
            if (style != null) {
                // An alignment value the app doesn't recognize, or a missing one, falls back to
                // CENTER.
                val alignment = PostTextAlignment.entries.find { it.apiValue == post.textAlignment } ?: PostTextAlignment.CENTER
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 200.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Brush.linearGradient(style.colors))
                        .padding(20.dp),
                    contentAlignment = when (alignment) {
                        // LEFT pins the text to the top start corner and RIGHT to the bottom end,
                        // so the choice moves the text vertically as well as sideways; CENTER
                        // centers both ways.
                        PostTextAlignment.LEFT -> Alignment.TopStart
                        PostTextAlignment.CENTER -> Alignment.Center
                        PostTextAlignment.RIGHT -> Alignment.BottomEnd
                    }
                ) {
                    Text(
                        post.content,
                        color = Color.White,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = when (alignment) {
                            // Line alignment inside the text follows the same choice, so
                            // multi-line text lines up with the corner it sits in.
                            PostTextAlignment.LEFT -> TextAlign.Start
                            PostTextAlignment.CENTER -> TextAlign.Center
                            PostTextAlignment.RIGHT -> TextAlign.End
                        }
                    )
                }
            } else {
                // Posts with an unknown or absent style take this path, so their text still shows,
                // just plainly.
                Text(post.content, color = theme.textSecondary, fontSize = 15.sp)
            }
        }
    }
}
