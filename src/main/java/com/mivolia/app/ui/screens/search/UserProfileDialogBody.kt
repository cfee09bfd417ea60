/*
 * Lays out a profile dialog as a fixed top bar above a scrolling list that fills the remaining
 * space. The bar has a dismiss button that calls onDismiss and a "Profile" title. The list rows
 * are produced by UserProfileLazyContent from the same user, teams, posts and precomputed display
 * strings. showMessageDialog is only forwarded to that content. This composable neither reads nor
 * writes it.
 */
package com.mivolia.app.ui.screens.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.mivolia.app.data.models.Post
import com.mivolia.app.data.models.Team
import com.mivolia.app.data.models.User
import com.mivolia.app.ui.theme.ThemeState

@Composable
fun UserProfileDialogBody(
    theme: ThemeState,
    onDismiss: () -> Unit,
    userTeams: List<Team>,
    userPosts: List<Post>,
    initials: String,
    user: User,
    fullName: String,
    teamNames: String,
    showMessageDialog: MutableState<Boolean>,
) {
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(theme.secondaryBackground)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Dismissal is delegated entirely to the caller. The button label comes from
            // DismissButtonLabel so it follows the current theme.
            TextButton(onClick = onDismiss) {
                DismissButtonLabel(theme)
            }
            // This spacer and the one after the title take equal shares of the free width, so the
            // title sits midway between the button and the trailing 56dp spacer.
            Spacer(modifier = Modifier.weight(1f))
            Text(
                "Profile",
                color = theme.textPrimary,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(modifier = Modifier.weight(1f))
            // The fixed 56dp offsets the dismiss button's width on the left, so the title lands
            // near the bar's true center. If the button's width changes, the title drifts off
            // center.
            Spacer(modifier = Modifier.width(56.dp))
        }
        // A fresh UserProfileLazyContent is built on each recomposition. It is passed as the
        // content block because a (LazyListScope) -> Unit value is accepted where LazyListScope.()
        // -> Unit is expected.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 20.dp),
            content = UserProfileLazyContent(
                userTeams = userTeams,
                userPosts = userPosts,
                initials = initials,
                user = user,
                theme = theme,
                fullName = fullName,
                teamNames = teamNames,
                showMessageDialog = showMessageDialog,
            ),
        )
    }
}
