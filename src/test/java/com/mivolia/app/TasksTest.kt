/*
 * Tests the Tasks tab: list and board views under status and team filters, a status change shown
 * across screens and shared as text, and deletion limited to a task's creator. standIn() seeds
 * three tasks before launch, two as the member and one as the admin, by switching the token of
 * StandIn's ApiService partway through. MainActivity still opens as the member because the session
 * token was stored earlier. Results are checked in the UI, in the activity's view model and in
 * StubServer's task map.
 */
package com.mivolia.app

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.mivolia.app.data.api.CreateTaskRequest
import com.mivolia.app.data.api.LoginRequest
import com.mivolia.app.data.api.UpdateTaskStatusRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TasksTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Signed in as the member, who created "Tune the piano" (worship, due Dec 18, assigned to
     * themselves) and "Book the cabin" (youth, in progress); the admin created "Order candles".
     */
    private fun standIn() = StandIn(MEMBER, "member123").apply {
        // Seeding finishes before launch, so all three tasks are present on the first load.
        runBlocking {
            // This task carries a due date, HIGH priority, a self-assignment, a team and a
            // project, which the list rows show as "Due Dec 18, 2026", "High" and the assignee's
            // name.
            api.createTask(CreateTaskRequest("Tune the piano", "Before the concert", "2026-12-18", "HIGH", "user-member", "team-worship", "proj-christmas"))
            val cabin = api.createTask(CreateTaskRequest("Book the cabin", null, null, "MEDIUM", null, "team-youth", "proj-retreat"))
            // Moving this task to IN_PROGRESS gives the status filter exactly one match.
            api.updateTaskStatus(cabin.id, UpdateTaskStatusRequest("IN_PROGRESS"))
            // Changing the token only changes whom api acts as. The member's token saved in
            // session prefs stays, so the app still signs in as the member.
            token = api.login(LoginRequest(ADMIN, "admin123")).token
            // This task has no team, project, due date or priority.
            api.createTask(CreateTaskRequest("Order candles", null, null, null, null, null, null))
        }
    }

    /**
     * Waits up to 10 s until no node shows the text.
     */
    private fun gone(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    private fun openTasks() {
        compose.onNodeWithText("Tasks").performClick()
        compose.waitForText("Tune the piano")
    }

    @Test
    fun list_and_board_follow_the_status_and_team_filters() {
        val standIn = standIn()
        standIn.launch().use {
            openTasks()
            compose.onNodeWithText("Due Dec 18, 2026").assertExists()
            compose.onNodeWithText("High").assertExists()
            compose.onNodeWithText("Sam Miller").assertExists()
            compose.onNodeWithText("Order candles").assertExists()

            // The In Progress filter leaves only the cabin task. The unassigned admin task is
            // hidden too.
            compose.onNodeWithText("In Progress").performClick()
            gone("Tune the piano")
            compose.onNodeWithText("Book the cabin").assertExists()
            compose.onNodeWithText("Order candles").assertDoesNotExist()
            compose.onNodeWithText("All Tasks").performClick()
            compose.waitForText("Worship")
            // The Worship team filter hides the youth task.
            compose.onNodeWithText("Worship").performClick()
            gone("Book the cabin")
            compose.onNodeWithText("Tune the piano").assertExists()
            compose.waitForText("Worship")
            // Tapping Worship again clears the team filter. The board then counts all three tasks:
            // piano and candles To Do (2), cabin In Progress (1), none Done (0).
            compose.onNodeWithText("Worship").performClick()

            compose.onNodeWithContentDescription("Board").performClick()
            compose.waitForText("To Do (2)")
            compose.onNodeWithText("In Progress (1)").assertExists()
            compose.onNodeWithText("Done (0)").assertExists()
            // Back in list view, the status filter bar is shown again.
            compose.onNodeWithContentDescription("List").performClick()
            compose.waitForText("All Tasks")
        }
        standIn.server.stop()
    }

    @Test
    fun a_status_change_shows_everywhere_and_share_sends_the_task_as_text() {
        val standIn = standIn()
        standIn.launch().use { scenario ->
            openTasks()
            compose.onNodeWithText("Tune the piano").performClick()
            compose.waitForText("Task Details")
            compose.onNodeWithText("Done").performClick()
            // Polls the view model's tasks flow because the status update is asynchronous.
            compose.waitUntil(10_000) { scenario.viewModel().tasks.value.single { it.title == "Tune the piano" }.status == "DONE" }

            compose.onNodeWithContentDescription("Share").performClick()
            // Share starts a chooser. Robolectric records it as the next started activity instead
            // of showing it.
            val chooser = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // getParcelableExtra(String) is deprecated from API 33 but still works, so the warning
            // is suppressed.
            @Suppress("DEPRECATION")
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            // The shared text is the title, the status label and the formatted due date, each on
            // its own line.
            assertEquals("Tune the piano\nStatus: Done\nDue: Dec 18, 2026", send.getStringExtra(Intent.EXTRA_TEXT))

            compose.onNodeWithText("Back").performClick()
            // Here "Done" is the list's status filter. The piano task now passes it and the
            // in-progress cabin does not.
            compose.onNodeWithText("Done").performClick()
            compose.waitForText("Tune the piano")
            compose.onNodeWithText("Book the cabin").assertDoesNotExist()
        }
        standIn.server.stop()
    }

    @Test
    fun the_creator_deletes_after_confirming_and_another_members_task_has_no_delete() {
        val standIn = standIn()
        standIn.launch().use {
            openTasks()
            compose.onNodeWithText("Tune the piano").performClick()
            compose.onNodeWithContentDescription("Delete").performClick()
            // Cancel dismisses the first confirmation without deleting, so the dialog is opened a
            // second time.
            compose.onNodeWithText("Cancel").performClick()
            compose.onNodeWithContentDescription("Delete").performClick()
            compose.onNodeWithText("Delete Task?").assertExists()
            // The dialog's Delete button is found by text, unlike the toolbar icon, which is found
            // by content description.
            compose.onNodeWithText("Delete").performClick()
            compose.waitForText("Order candles")
            gone("Tune the piano")
            // The server keeps only the two other tasks.
            assertEquals(listOf("Book the cabin", "Order candles"), standIn.server.tasks.values.map { it.title }.sorted())

            compose.onNodeWithText("Order candles").performClick()
            compose.waitForText("Task Details")
            compose.onNodeWithContentDescription("Share").assertExists()
            // A task the admin created offers Share to the member but no Delete.
            compose.onNodeWithContentDescription("Delete").assertDoesNotExist()
        }
        standIn.server.stop()
    }
}
