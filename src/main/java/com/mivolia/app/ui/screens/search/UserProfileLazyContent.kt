/*
 * Emits the rows of a user profile list in a fixed order: header, message button, a section
 * header, then optional teams and posts sections. All inputs are captured at construction, and
 * rows are emitted only when it is invoked with a LazyListScope. This lets it serve directly as a
 * LazyColumn content block.
 */
package com.mivolia.app.ui.screens.search

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.mivolia.app.data.models.Post
import com.mivolia.app.data.models.Team
import com.mivolia.app.data.models.User
import com.mivolia.app.ui.theme.ThemeState

internal class UserProfileLazyContent(
    private val userTeams: List<Team>,
    private val userPosts: List<Post>,
    private val initials: String,
    private val user: User,
    private val theme: ThemeState,
    private val fullName: String,
    private val teamNames: String,
    private val showMessageDialog: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item { ProfileHeader(initials, user, theme, fullName, teamNames) }
        scope.item { MessageButtonRow(theme, showMessageDialog) }
        scope.item { ProfileSectionHeader(theme) }
        // An empty list drops its whole section, header included. For example, three teams give
        // one header row plus TeamItem rows for indices 0, 1 and 2.
        if (userTeams.isNotEmpty()) {
            scope.item { TeamsSectionHeader(theme) }
            // Null keys identify rows by position, so reordering a list moves any per-row state to
            // whichever element ends up at that index.
            scope.items(
                count = userTeams.size,
                key = null,
                contentType = { null },
                itemContent = { TeamItem(userTeams, it, theme) },
            )
        }
        if (userPosts.isNotEmpty()) {
            scope.item { PostsSectionHeader(theme) }
            scope.items(
                count = userPosts.size,
                key = null,
                contentType = { null },
                itemContent = { PostItem(userPosts, it, theme) },
            )
        }
    }
}
