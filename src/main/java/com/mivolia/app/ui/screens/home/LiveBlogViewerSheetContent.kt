/*
 * Shows a single live blog in a full-screen dialog. The screen has a header (live badge, title,
 * optional event subtitle, close button and author row) and below it either a placeholder or a
 * scrolling list of posts. LiveBlogViewer opens the dialog, then builds a private
 * composable-function object from the theme, the blog's posts and the dismiss callback and calls
 * it at once inside the dialog's surface. The dialog's dismiss request and the header's close
 * button both go to the same callback, so the caller decides when the viewer goes away.
 */
package com.mivolia.app.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Article
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.mivolia.app.data.models.LiveBlog
import com.mivolia.app.data.models.LiveBlogPost
import com.mivolia.app.ui.theme.AppTheme
import com.mivolia.app.ui.theme.ThemeState

/** Shows one live blog full screen over the app; its posts are the ones the blog came with. */
@Composable
fun LiveBlogViewer(blog: LiveBlog, onDismiss: () -> Unit) {
    val theme = AppTheme.current
    // usePlatformDefaultWidth = false lets the dialog span the whole screen width; without it the
    // platform's narrower dialog width would apply and the fillMaxSize below would be limited to
    // it.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(modifier = Modifier.fillMaxSize(), color = theme.primaryBackground) {
            // The trailing () invokes the new object right away. posts.orEmpty() turns a null list
            // into an empty one, so a blog without posts shows the waiting placeholder.
            LiveBlogViewerSheetContent(theme, blog.posts.orEmpty(), onDismiss, blog)()
        }
    }
}

/**
 * A composable lambda whose inputs are fixed when it is constructed; a fresh instance is made each
 * time the surface content runs, so it carries nothing of its own from one composition to the
 * next.
 */
private class LiveBlogViewerSheetContent(
    private val theme: ThemeState,
    private val posts: List<LiveBlogPost>,
    private val onDismiss: () -> Unit,
    private val displayBlog: LiveBlog
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Stacks a fixed header, a divider and a body that takes all remaining height through
        // weight(1f). In the header, background is applied before statusBarsPadding, so the header
        // colour reaches under the status bar while its content starts below it.
        Column(modifier = Modifier.fillMaxSize()) {
            // -- Header --
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(theme.secondaryBackground)
                    .statusBarsPadding()
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            ) {
                // Top row: live badge, title, close button
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the badge and titles whatever width the close button
                    // leaves, so long titles are cut with an ellipsis instead of pushing the
                    // button off the row.
                    Row(
                        modifier = Modifier.weight(1f),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        LiveBadge()
                        Spacer(modifier = Modifier.width(10.dp))
                        Column {
                            // The title falls back first to the event's title and then to fixed
                            // text. A blog titled "" with event "Final" shows "Final"; with no
                            // event it shows "Live Blog".
                            Text(
                                text = displayBlog.title.ifEmpty { displayBlog.event?.title ?: "Live Blog" },
                                color = theme.textPrimary,
                                fontSize = 17.sp,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                            // The event title appears as a subtitle only when the blog has its own
                            // title; otherwise it is already the headline and would appear twice.
                            displayBlog.event?.let { event ->
                                if (displayBlog.title.isNotEmpty()) {
                                    Text(
                                        text = event.title,
                                        color = theme.textMuted,
                                        fontSize = 13.sp,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis
                                    )
                                }
                            }
                        }
                    }

                    // Uses the same onDismiss that the dialog receives as its dismiss request.
                    IconButton(onClick = onDismiss) {
                        LiveBlogCloseIcon(theme)
                    }
                }

                // Avatar row: [avatar] [display name]
                Spacer(modifier = Modifier.height(8.dp))
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A null profile image URL is passed on as an empty string; the pill-coloured
                    // background sits behind the cropped 28dp circular image.
                    AsyncImage(
                        model = displayBlog.author.profileImageUrl ?: "",
                        contentDescription = "Blogger",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .size(28.dp)
                            .clip(CircleShape)
                            .background(theme.pillBackground)
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = displayBlog.author.displayName,
                        color = theme.textSecondary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

            Divider(color = theme.divider)

            // -- Posts feed --
            if (posts.isEmpty()) {
                // weight(1f) makes the placeholder box fill the space under the header, so its
                // icon and text are centred in that area rather than on the whole screen.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(
                            Icons.Outlined.Article, contentDescription = null,
                            tint = theme.textMuted, modifier = Modifier.size(48.dp)
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        Text("Waiting for updates...", color = theme.textMuted, fontSize = 16.sp)
                    }
                }
            } else {
                // Takes the height left below the fixed header, so only the posts scroll. The
                // vertical content padding keeps the first and last items away from the edges.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentPadding = PaddingValues(vertical = 8.dp)
                ) {
                    // liveBlogPostItems adds the entries for these posts to this list's scope.
                    liveBlogPostItems(posts)
                }
            }
        }
    }
}
