/*
 * Checks the Profile tab and the admin moderation screen on a 411×891 dp screen. The first test
 * reads the member's profile and a team's roster, then logs out and expects the stored token to be
 * removed. The second seeds three reports through the API, has the admin act on each one from the
 * UI, and checks each outcome in StubServer's maps. It then shows that the suspended member cannot
 * log in. session reads the same preferences file that StandIn clears and fills.
 */
package com.mivolia.app

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.mivolia.app.data.api.CreateReportRequest
import com.mivolia.app.viewmodel.AppViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ProfileTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val session get() = ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences(MainActivity.SESSION_PREFS, Context.MODE_PRIVATE)

    /**
     * A check with no waiting: true only if some node has exactly this text at the moment of the
     * call.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun openProfile(email: String) {
        // "Worship" on the home screen shows the data has loaded. The email then confirms the
        // profile screen is open.
        compose.waitForText("Worship")
        compose.onNodeWithText("Profile").performClick()
        compose.waitForText(email)
    }

    @Test
    fun profile_shows_the_user_and_a_teams_members_and_log_out_returns_to_welcome() {
        StandIn(MEMBER, "member123").launch().use {
            openProfile(MEMBER)
            listOf("Sam Miller", "Member", "Worship Team", "Youth Ministry").forEach { compose.onNodeWithText(it).assertExists() }
            // A plain member gets no moderation entry.
            assertFalse(shows("Moderation"))
            compose.onNodeWithText("Youth Ministry").performClick()
            compose.waitForText("Lena Kim")
            compose.onNodeWithText("Leader").assertExists()

            compose.onNodeWithText("Log out").performScrollTo().performClick()
            compose.waitForText("Create Account")
            // Logging out must delete the token that StandIn stored, not just leave the screen.
            assertNull(session.getString(AppViewModel.TOKEN_KEY, null))
        }
    }

    @Test
    fun moderation_removes_content_dismisses_and_suspends_and_the_suspended_user_cannot_log_in() {
        // StandIn signs in as ADMIN, so the three reports below are filed with the admin's token.
        val standIn = StandIn(ADMIN, "admin123")
        val server = standIn.server
        runBlocking {
            // post-4 is reported once, for SPAM. post-3 is reported twice, for two different
            // reasons.
            listOf(Triple("post-4", "user-member2", "SPAM"), Triple("post-3", "user-member", "INAPPROPRIATE"), Triple("post-3", "user-member", "HARASSMENT"))
                .forEach { (post, user, reason) -> standIn.api.reportContent(CreateReportRequest("POST", post, user, reason, null)) }
        }
        // Each reason occurs once, so single finds exactly one report.
        fun status(reason: String) = server.reports.values.single { it.reason == reason }.status
        // Reports list newest first: Harassment, Inappropriate, Spam.
        fun act(index: Int, action: String, gone: String) {
            // Each action removes its row, so the indices shift. Starting from [Harassment,
            // Inappropriate, Spam], index 2 picks Spam, then index 1 picks Inappropriate, then
            // index 0 picks Harassment. Each time, the last remaining row is chosen.
            compose.onAllNodesWithText("Review")[index].performClick()
            compose.onNodeWithText(action).performClick()
            compose.waitUntil(10_000) { !shows(gone) }
        }
        standIn.launch().use {
            openProfile(ADMIN)
            compose.onNodeWithText("Moderation").performScrollTo().performClick()
            compose.waitForText("Spam")

            act(2, "Remove Content", "Spam")
            // Removing content marks the report ACTION_TAKEN and deletes post-4 from the server.
            assertTrue(status("SPAM") == "ACTION_TAKEN" && "post-4" !in server.posts)
            act(1, "Dismiss Report", "Inappropriate")
            // Dismissing leaves post-3 in place.
            assertTrue(status("INAPPROPRIATE") == "DISMISSED" && "post-3" in server.posts)
            act(0, "Suspend User", "Harassment")
            assertTrue(status("HARASSMENT") == "ACTION_TAKEN" && "user-member" in server.suspendedUserIds)
            compose.waitForText("No pending reports")
        }

        // commit writes synchronously. The base URL stays, so the next launch starts signed out
        // against the same server.
        session.edit().remove(AppViewModel.TOKEN_KEY).commit()
        standIn.launch().use {
            compose.onNodeWithText("Log In").performClick()
            compose.onNode(hasSetTextAction() and hasText("Email")).performTextInput(MEMBER)
            compose.onNode(hasSetTextAction() and hasText("Password")).performTextInput("member123")
            compose.onAllNodes(hasText("Log In"))[1].performClick()
            // The correct password still ends in the suspension message.
            compose.waitForText("Account suspended")
        }
        server.stop()
    }
}
