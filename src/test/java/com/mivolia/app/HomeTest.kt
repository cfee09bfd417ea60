/*
 * Robolectric tests of the home feed and of the create sheet opened from the + menu, each logging
 * in as a member or an admin through StandIn. The feed tests check order and the team and project
 * filter bars on screen. The create tests fill a sheet, wait for its window to close, then
 * compare, field by field, the record held by StandIn's server or api with what the form chose.
 * The seeded post texts are kept as fields so that waits and order checks share them.
 */
package com.mivolia.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDateTime
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val rehearsal = "Rehearsal for the Christmas concert moves to Thursday 7pm."
    private val retreat = "Sign-ups for the winter retreat close on Friday!"
    private val stillness = "Be still, and know that I am God."

    private fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextInput(text)

    /**
     * onLast takes the last of several matches, so a label also shown behind the sheet, such as an
     * author's name in the feed, doesn't fail the lookup as ambiguous. The test relies on that
     * last node being the sheet's.
     */
    private fun click(text: String) = compose.onAllNodesWithText(text).onLast().performScrollTo().performClick()

    /** Waits until only the activity's window is left (the sheet or dialog has closed). */
    private fun waitForSheetToClose() =
        compose.waitUntil(10_000) { compose.onAllNodes(isRoot()).fetchSemanticsNodes().size == 1 }

    /** Opens the create sheet through the + menu; [button] must be disabled until [fill] runs. */
    private fun create(menuItem: String, button: String, fill: () -> Unit) {
        compose.onNodeWithContentDescription("Create").performClick()
        compose.onNodeWithText(menuItem).performClick()
        // Checking that the button starts disabled proves the form refuses empty input before fill
        // runs.
        compose.onNodeWithText(button).performScrollTo().assertIsNotEnabled()
        fill()
        click(button)
        waitForSheetToClose()
    }

    @Test
    fun feed_shows_posts_newest_first_with_author_and_team_narrowed_by_the_filter_bars() {
        StandIn(MEMBER, "member123").launch().use {
            compose.waitForText(retreat)
            val top = { text: String -> compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top }
            // The retreat post sitting above the verse confirms newest-first order for these two
            // seeded posts.
            assertTrue(top(retreat) < top(stillness))
            // A post's team and project are shown joined by a middle dot.
            compose.onNodeWithText("Youth Ministry · Winter Retreat").assertIsDisplayed()
            compose.onNodeWithText("Lena Kim").assertIsDisplayed()

            compose.waitForText("Worship")
            // An exact-text match selects the Worship pill. Only the rehearsal post remains, and
            // picking the project below leaves none.
            compose.onNodeWithText("Worship").performClick()
            compose.waitForText(rehearsal)
            compose.onNodeWithText(retreat).assertDoesNotExist()
            compose.onNodeWithText(stillness).assertDoesNotExist()
            compose.onNodeWithText("Sound Desk Upgrade").performClick()
            compose.waitForText("No posts yet")
            compose.onNodeWithText(rehearsal).assertDoesNotExist()
        }
    }

    @Test
    fun report_on_a_post_is_stored_on_the_server_and_done_closes_the_sheet() {
        val standIn = StandIn(MEMBER, "member123")
        standIn.launch().use {
            compose.waitForText(retreat)
            compose.waitForText("Worship")
            compose.onNodeWithText("Worship").performClick()
            compose.waitForText(rehearsal)
            compose.onNodeWithContentDescription("Report").performClick()
            compose.onNodeWithText("Spam").performClick()
            compose.onNodeWithText("Submit Report").performClick()
            compose.waitForText("Report Submitted")
            compose.onNodeWithText("Done").performClick()
            waitForSheetToClose()
            compose.onNodeWithText(rehearsal).assertIsDisplayed()
        }
        val report = standIn.server.reports.values.single()
        // Exactly one report is stored. The tapped Spam reason is saved as SPAM, the post's author
        // as the reported user and the logged-in member as the reporter.
        assertEquals(listOf("post-2", "SPAM", "user-admin", "user-member"),
            listOf(report.contentId, report.reason, report.reportedUser?.id, report.reporter?.id))
        standIn.server.stop()
    }

    @Test
    fun admin_starts_a_live_blog_posts_an_update_and_views_it_from_home() {
        val standIn = StandIn(ADMIN, "admin123")
        standIn.launch().use {
            compose.waitForText(retreat)
            create("Live Blog", "Start Live Blog") { type("Title", "Carols Night") }
            compose.waitForText("Carols Night")
            compose.onNodeWithText("Carols Night").performClick()
            compose.waitForText("Waiting for updates...")
            compose.onNodeWithContentDescription("Close").performClick()
            waitForSheetToClose()

            // With a blog running, choosing Live Blog again offers Post Update instead of Start
            // Live Blog, and the Update field adds a post to that blog.
            create("Live Blog", "Post Update") { type("Update", "The choir is warming up") }
            compose.onNodeWithText("Carols Night").performClick()
            compose.waitForText("The choir is warming up")
            compose.onNodeWithContentDescription("Close").performClick()
            waitForSheetToClose()
            compose.onNodeWithText(retreat).assertIsDisplayed()
        }
        // This is read through the api after the scenario closes. Exactly one active blog must
        // exist, holding the single update.
        val blog = runBlocking { standIn.api.getActiveLiveBlogs() }.single()
        assertEquals("Carols Night", blog.title)
        assertEquals(listOf("The choir is warming up"), blog.posts?.map { it.content })
        standIn.server.stop()
    }

    @Test
    fun text_post_prayer_request_goes_to_the_filtered_team_and_shows_on_home() {
        val standIn = StandIn(MEMBER, "member123")
        standIn.launch().use {
            compose.waitForText(retreat)
            compose.waitForText("Worship")
            compose.onNodeWithText("Worship").performClick()
            compose.onNodeWithText("Christmas Concert").performClick()
            create("New Post", "Share") {
                // The sheet starts out targeted at the team and project picked in the filter bars.
                compose.onNodeWithText("For Worship Team · Christmas Concert").assertExists()
                type("What's on your mind?", "Pray for our choir")
                click("Create")
                compose.onNodeWithContentDescription("Forest").performScrollTo().performClick()
                click("Right")
                click("Prayer Request")
                click("Leadership Only")
            }
            compose.waitForText("Pray for our choir")
        }
        val post = standIn.server.posts.values.single { it.content == "Pray for our choir" }
        // The on-screen choices map to stored values: Forest to forest, Right to bottomRight,
        // Prayer Request to prayer_request and Leadership Only to LEADERS_ONLY.
        assertEquals(
            listOf("prayer_request", "LEADERS_ONLY", "forest", "bottomRight", "team-worship", "proj-christmas"),
            listOf(post.postType, post.privacyLevel, post.backgroundStyle, post.textAlignment, post.teamId, post.projectId)
        )
        standIn.server.stop()
    }

    @Test
    fun admin_creates_an_event_with_its_times_in_utc() {
        val standIn = StandIn(ADMIN, "admin123")
        standIn.launch().use {
            compose.waitForText(retreat)
            create("New Event", "Create Event") {
                type("Title", "Carol Service")
                type("Location", "Main Hall")
                type("Start (YYYY-MM-DD HH:MM)", "2026-12-24 19:00")
                type("End (YYYY-MM-DD HH:MM)", "2026-12-24 20:30")
            }
        }
        // This converts a wall-clock time in the JVM's default zone to an Instant string; at
        // UTC-6, 2026-12-24T19:00 becomes 2026-12-25T01:00:00Z. The test therefore expects the
        // sheet's input to be read as local time in that zone and stored in UTC.
        val utc = { local: String -> LocalDateTime.parse(local).atZone(ZoneId.systemDefault()).toInstant().toString() }
        val event = standIn.server.events.values.single { it.title == "Carol Service" }
        assertEquals(listOf("Main Hall", utc("2026-12-24T19:00"), utc("2026-12-24T20:30"), "user-admin"),
            listOf(event.location, event.startTime, event.endTime, event.creatorId))
        standIn.server.stop()
    }

    @Test
    fun member_creates_a_task_for_another_member() {
        val standIn = StandIn(MEMBER, "member123")
        standIn.launch().use {
            compose.waitForText(retreat)
            create("New Task", "Create Task") {
                // Events and live blogs are for admins.
                compose.onNodeWithText("Event").assertDoesNotExist()
                compose.onNodeWithText("Live Blog").assertDoesNotExist()
                type("Title", "Tune the piano")
                type("Due date (YYYY-MM-DD)", "2026-12-18")
                click("High")
                click("Lena Kim")
            }
        }
        val task = standIn.server.tasks.values.single { it.title == "Tune the piano" }
        assertEquals(listOf("2026-12-18", "HIGH", "user-member2", "user-member"),
            listOf(task.dueDate, task.priority, task.assigneeId, task.creatorId))
        standIn.server.stop()
    }
}
