/*
 * Robolectric tests of the messages sheet. They cover the conversation list with unread counts and
 * the team filter, reading and replying in a chat, starting a direct chat from a people search,
 * and sending one message to several teams. Conversations are seeded through StandIn's api,
 * including a second client logged in as another member. Results are checked both on screen and in
 * what the server or api reports.
 */
package com.mivolia.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.mivolia.app.data.api.ApiService
import com.mivolia.app.data.api.LoginRequest
import com.mivolia.app.data.models.CreateThreadRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A phone-sized screen, so the sheet's views fit (the default one is smaller than any phone).
@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /** Starts the app and opens the messages sheet over the Bible tab (whose top bar has no team pills). */
    private fun openMessages(standIn: StandIn) = standIn.launch().also {
        compose.onNodeWithText("Bible").performClick()
        compose.onNodeWithContentDescription("Messages").performClick()
    }

    private fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    @Test
    fun list_filters_by_team_and_reading_a_chat_marks_it_read_and_sends() {
        val standIn = StandIn(MEMBER, "member123")
        val lenaToken = runBlocking { standIn.api.login(LoginRequest("lena@grace.example", "member456")) }.token
        // This is a second ApiService against the same server. Its token lambda returns the other
        // member's token, so its calls act as that member.
        val lena = ApiService.create(standIn.server.baseUrl) { lenaToken }
        val threadId = runBlocking {
            standIn.api.createThread(CreateThreadRequest(null, "team-worship", "Practice at 7"))
            // The first direct message's thread id is kept. The second message reaches the same
            // member, and the later messagesIn check confirms the reply lands in that thread.
            lena.createThread(CreateThreadRequest("user-member", null, "Hi Sam")).threadId
                .also { lena.createThread(CreateThreadRequest("user-member", null, "Are you coming?")) }
                .also { standIn.api.markAllNotificationsRead() } // so the bell shows no badge
        }
        openMessages(standIn).use {
            compose.waitForText("Lena Kim")
            // Two unread direct messages give the Messages badge the value 2, and the row shows
            // the sender with the same count.
            assertEquals("2", compose.badge("Messages"))
            compose.onNode(hasText("Lena Kim") and hasText("2")).assertExists()

            compose.onNodeWithText("Youth Ministry").performClick()
            compose.waitForText("No Messages in Youth Ministry")
            // The conversation row also carries the team name, so excluding its last-message text
            // leaves only the filter pill to click.
            compose.onNode(hasText("Worship Team") and !hasText("Practice at 7")).performClick()
            compose.waitForText("Practice at 7")
            compose.onNodeWithText("Lena Kim").assertDoesNotExist()
            compose.onNodeWithText("All").performClick()

            compose.onNodeWithText("Lena Kim").performClick()
            compose.waitForText("Hi Sam")
            compose.waitUntil(10_000) { compose.badge("Messages") == null }
            // Opening the chat also marks it read on the server: the badge goes away and the
            // unread counts of all conversations sum to zero.
            assertEquals(0, runBlocking { standIn.api.getConversations() }.sumOf { it.unreadCount })

            type("Message...", "On my way")
            compose.onNodeWithContentDescription("Send").performClick()
            compose.waitForText("On my way")
            assertEquals("On my way", standIn.server.messagesIn(threadId).last().content)
            compose.onNodeWithContentDescription("Back").performClick()
            // After going back, the row shows the sent text as its last message.
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("Lena Kim") and hasText("On my way")).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun new_message_to_a_person_creates_the_conversation() {
        val standIn = StandIn(MEMBER, "member123")
        openMessages(standIn).use {
            compose.waitForText("No Messages Yet")
            compose.onNodeWithContentDescription("New Message").performClick()
            // The search keeps people whose names contain the typed text, so a seeded person
            // without it is absent.
            type("Search people", "len")
            compose.waitForText("Lena Kim")
            compose.onNodeWithText("Ruth Adams").assertDoesNotExist()
            compose.onNodeWithText("Lena Kim").performClick()
            type("Message...", "Hello Lena")
            compose.onNodeWithContentDescription("Send").performClick()
            compose.waitForText("Hello Lena")
            val conversation = runBlocking { standIn.api.getConversations() }.single()
            assertEquals("user-member2", conversation.recipientId)
            assertEquals("Hello Lena", conversation.lastMessage?.content)
            // Sending also gives the recipient a MESSAGE notification.
            assertEquals("MESSAGE", standIn.server.notificationsFor("user-member2").first().type)
            compose.onNodeWithContentDescription("Back").performClick()
            compose.waitUntil(10_000) { compose.onAllNodes(hasText("Lena Kim") and hasText("Hello Lena")).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun message_to_two_teams_goes_to_each_and_closes_the_picker() {
        val standIn = StandIn(MEMBER, "member123")
        openMessages(standIn).use {
            compose.waitForText("No Messages Yet")
            compose.onNodeWithContentDescription("New Message").performClick()
            compose.onNodeWithText("Team").performClick()
            compose.onNodeWithText("Worship Team").performClick()
            compose.onNodeWithText("Youth Ministry").performClick()
            type("Message to the selected teams", "Pizza after church")
            compose.onNodeWithText("Send to Teams").performClick()
            // The sheet's Messages title coming back means the picker closed after sending.
            compose.waitForText("Messages")
            compose.onNode(hasText("Youth Ministry") and hasText("Pizza after church")).assertExists()
            compose.onNode(hasText("Worship Team") and hasText("Pizza after church")).assertExists()
            val conversations = runBlocking { standIn.api.getConversations() }
            // Each selected team gets its own conversation, and both end in the same text.
            assertEquals(setOf("team-worship", "team-youth"), conversations.map { it.teamId }.toSet())
            assertTrue(conversations.all { it.lastMessage?.content == "Pizza after church" })
        }
    }
}
