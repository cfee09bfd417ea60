/*
 * Exercises the Search tab as MEMBER on a 411×891 dp screen. Each category (posts, people, teams,
 * events) filters by the typed query, and a team filter narrows the events. A person's profile
 * leads to a new conversation. Queries replace the one editable field's text, so searches never
 * add to the previous query. Expected results are awaited with waitForText because loading runs
 * off the main thread, while absence is checked at once with shows or polled with waitUntil. The
 * sent message is confirmed through the API and StubServer.
 */
package com.mivolia.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SearchTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun openSearch() {
        // Waiting for home content first keeps the Search tap from racing the first load.
        compose.waitForText("Worship")
        compose.onNodeWithText("Search").performClick()
    }

    /**
     * The category is selected before the query is set. onNode fails if more than one editable
     * field is on screen.
     */
    private fun search(category: String, query: String) {
        compose.onNodeWithText(category).performClick()
        // performTextReplacement overwrites the field, so an empty query clears it.
        compose.onNode(hasSetTextAction()).performTextReplacement(query)
    }

    /**
     * True only if some node has exactly this text at the moment of the call.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun each_category_lists_what_matches_within_the_team_filter() {
        StandIn(MEMBER, "member123").launch().use {
            openSearch()
            // Before any query, the default listing already includes this post.
            compose.waitForText("Be still, and know that I am God.")
            search("Posts", "retreat")
            compose.waitForText("Sign-ups for the winter retreat close on Friday!")
            // Text search drops non-matching posts immediately once the match shows.
            assertFalse(shows("Be still, and know that I am God."))
            search("People", "lena")
            compose.waitForText("Lena Kim")
            assertFalse(shows("Ruth Adams"))
            search("Teams", "youth")
            compose.onNodeWithText("Youth Ministry").assertExists()
            assertFalse(shows("Worship Team"))
            // An empty query lists every event, including both checked below.
            search("Events", "")
            compose.waitForText("Sunday Worship")
            compose.onNodeWithText("Christmas Concert").assertExists()
            // The Worship team filter keeps only that team's events.
            compose.waitForText("Worship")
            compose.onNodeWithText("Worship").performClick()
            // Waits up to 5 s for the other team's event to disappear after the filter is applied.
            compose.waitUntil(5_000) { !shows("Sunday Worship") }
            // The project filter bar and the event row.
            assertEquals(2, compose.onAllNodesWithText("Christmas Concert").fetchSemanticsNodes().size)
        }
    }

    @Test
    fun a_persons_profile_shows_teams_and_posts_and_message_starts_a_conversation() {
        val standIn = StandIn(MEMBER, "member123")
        standIn.launch().use {
            openSearch()
            // An empty query lists every person.
            search("People", "")
            compose.waitForText("Lena Kim")
            compose.onNodeWithText("Lena Kim").performClick()
            compose.waitForText("@lenak")
            assertEquals(2, compose.onAllNodesWithText("Youth Ministry").fetchSemanticsNodes().size) // header and team row
            compose.onAllNodesWithText("Sign-ups for the winter retreat close on Friday!").fetchSemanticsNodes().let { assertTrue(it.isNotEmpty()) }

            compose.onNodeWithText("Message").performClick()
            compose.waitForText("To: Lena Kim")
            // Send stays disabled while the message is empty.
            compose.onNodeWithText("Send").assertIsNotEnabled()
            compose.onNode(hasSetTextAction() and hasText("Type your message...")).performTextInput("See you Friday?")
            compose.onNodeWithText("Send").performClick()
            // The compose view closing after Send is the sign the message went out.
            compose.waitUntil(10_000) { !shows("To: Lena Kim") }

            // The new conversation is found by the profile user's id. single fails if none or
            // several exist.
            val conversation = runBlocking { standIn.api.getConversations() }.single { it.recipientId == "user-member2" }
            // Exactly one message is stored, and its content matches the typed text.
            assertEquals("See you Friday?", standIn.server.messagesIn(conversation.id).single().content)
            compose.onNodeWithText("Done").performClick()
            // Done closes the profile, so its handle disappears.
            compose.waitUntil(5_000) { !shows("@lenak") }
        }
        standIn.server.stop()
    }
}
