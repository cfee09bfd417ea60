/*
 * Drives MainActivity under Robolectric against a fresh StubServer and checks notifications end to
 * end. It covers the top-bar badge count, the sheet's unread and earlier sections, marking one or
 * all read, times shown in the device's zone, where a pushed notification leads, and device-token
 * registration. Most tests sign in as MEMBER through StandIn and have a second account post
 * through its own ApiService, so notifications exist for the member. Results are read both from
 * semantics nodes and from the server's own state. The badge is found by where it is drawn, and
 * pushes go straight into KCFirebaseMessagingService, with the posted notification read back from
 * the shadow NotificationManager.
 */
package com.mivolia.app

import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.mivolia.app.data.api.ApiService
import com.mivolia.app.data.api.CreatePostRequest
import com.mivolia.app.data.api.LoginRequest
import com.mivolia.app.services.KCFirebaseMessagingService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone

/** The text of the badge on the top bar's button [description] (drawn over its corner), or null while it shows none. */
internal fun ComposeTestRule.badge(description: String): String? {
    // fetchSemanticsNode fails unless exactly one node has this content description, so the button
    // must be unique on screen.
    val button = onNodeWithContentDescription(description).fetchSemanticsNode().boundsInWindow
    // The first Text node whose window bounds overlap the button's is taken as the badge, and its
    // text pieces are joined with ", ". When nothing overlaps, the result is null, which is how a
    // missing badge is detected.
    return onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
        .firstOrNull { it.boundsInWindow.overlaps(button) }?.config?.get(SemanticsProperties.Text)?.joinToString()
}

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Polls for up to 10 s because the app loads off the main thread. Passing null waits until no
     * badge shows.
     */
    private fun waitForBadge(count: String?) = compose.waitUntil(10_000) { compose.badge("Notifications") == count }

    @Test
    fun sheet_lists_the_users_notifications_and_marks_one_or_all_read() {
        // Two posts from another account are expected to raise the member's badge to "2".
        val standIn = StandIn(MEMBER, "member123")
        val lenaToken = runBlocking { standIn.api.login(LoginRequest("lena@grace.example", "member456")) }.token
        // This client has the same base URL but a token supplier that returns the second account's
        // token, so its posts are not the member's.
        val lena = ApiService.create(standIn.server.baseUrl) { lenaToken }
        runBlocking {
            lena.createPost(CreatePostRequest("Bake sale Sunday", null, null, null))
            lena.createPost(CreatePostRequest("Choir needs altos", null, null, null))
        }
        standIn.launch().use {
            waitForBadge("2")
            compose.onNodeWithContentDescription("Notifications").performClick()
            // The newer post's entry is awaited as proof that the sheet has loaded.
            compose.waitForText("Lena Kim: Choir needs altos")
            compose.onNodeWithText("Unread").assertExists()

            // Marking one read moves it under "Earlier" and lowers the badge from 2 to 1.
            compose.onNodeWithText("Lena Kim: Bake sale Sunday").performClick()
            compose.waitForText("Earlier")
            waitForBadge("1")
            // The server lists the unread newer post first and the clicked older post second as
            // read.
            assertEquals(listOf(false, true), standIn.server.notificationsFor("user-member").map { it.read })

            compose.onNodeWithText("Mark all as read").performClick()
            // Clearing all is confirmed four ways: no "Unread" header, no button, no badge, and
            // every server record read.
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("Unread")).fetchSemanticsNodes().isEmpty() }
            compose.onNodeWithText("Mark all as read").assertDoesNotExist()
            waitForBadge(null)
            assertTrue(standIn.server.notificationsFor("user-member").all { it.read })
        }
    }

    @Test
    fun times_read_the_servers_utc_stamp_in_the_devices_zone() {
        val standIn = StandIn(MEMBER, "member123")
        val lenaToken = runBlocking { standIn.api.login(LoginRequest("lena@grace.example", "member456")) }.token
        runBlocking { ApiService.create(standIn.server.baseUrl) { lenaToken }.createPost(CreatePostRequest("Bake sale Sunday", null, null, null)) }
        // The JVM default zone is switched to UTC+9. A fresh post shows "Just now" only if the
        // server's stamp is read as UTC, not as local time.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        try {
            standIn.launch().use {
                compose.onNodeWithContentDescription("Notifications").performClick()
                compose.waitForText("Lena Kim: Bake sale Sunday")
                compose.onNodeWithText("Just now").assertExists()
            }
        } finally {
            // Restored in finally, so a failed assertion cannot leave Tokyo as the zone for later
            // tests in the same JVM.
            TimeZone.setDefault(zone)
        }
    }

    /** Delivers [data] as the messaging system would and returns the intent of the notification it posts. */
    private fun push(vararg data: Pair<String, String>): android.content.Intent {
        // The service is built and created by Robolectric, so onMessageReceived can be called
        // directly.
        val service = Robolectric.buildService(KCFirebaseMessagingService::class.java).create().get()
        // Each pair becomes one data entry of the message.
        service.onMessageReceived(RemoteMessage.Builder("x").apply { data.forEach { addData(it.first, it.second) } }.build())
        val manager = ApplicationProvider.getApplicationContext<Context>().getSystemService(NotificationManager::class.java)
        // The notification is chosen by its title matching the "title" pair. single throws if none
        // or several match, so each push here uses a distinct title.
        val posted = shadowOf(manager).allNotifications.single { it.extras.getString(android.app.Notification.EXTRA_TITLE) == data.toMap()["title"] }
        // The Intent inside the content PendingIntent is what a tap would fire, so launching
        // MainActivity with it shows where the tap leads.
        return shadowOf(posted.contentIntent).savedIntent
    }

    @Test
    fun pushed_notification_opens_its_place_in_main_activity() {
        // Only the stored session matters here, so the app opens signed in.
        StandIn(MEMBER, "member123")
        ActivityScenario.launch<MainActivity>(push("type" to "MESSAGE", "title" to "New message", "threadId" to "t1")).use {
            compose.waitForText("No Messages Yet")
        }
        ActivityScenario.launch<MainActivity>(push("type" to "TASK_ASSIGNED", "title" to "New task assigned")).use {
            // Landing on Tasks means a node reading "Tasks" is selected, which is the tab state.
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("Tasks") and isSelected()).fetchSemanticsNodes().isNotEmpty() }
        }
        ActivityScenario.launch<MainActivity>(push("type" to "IMOK_ALERT", "title" to "Are you OK?")).use {
            compose.waitForText("You're all caught up!")
        }
    }

    @Test
    fun new_token_is_registered_once_main_activity_hands_over_the_api() {
        val standIn = StandIn(MEMBER, "member123")
        standIn.launch().use {
            Robolectric.buildService(KCFirebaseMessagingService::class.java).create().get().onNewToken("token-1")
            // Polled because registration runs asynchronously. The exact list shows one
            // registration, tied to the member's user id.
            compose.waitUntil(10_000) { standIn.server.deviceTokens == listOf("user-member" to "token-1") }
        }
    }
}
