/*
 * Robolectric test of the Bible tab. A member opens Psalms, reads a chapter through the chapter
 * field and the Read button, then asks for a chapter past the book's end.
 */
package com.mivolia.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class BibleTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun read(chapter: String) {
        // onNode fails unless exactly one editable field exists. Replacing the text rather than
        // appending lets the second call overwrite the first chapter number.
        compose.onNode(hasSetTextAction()).performTextReplacement(chapter)
        compose.onNodeWithText("Read").performClick()
    }

    @Test
    fun a_chapter_is_read_and_an_unknown_one_is_refused() {
        StandIn(MEMBER, "member123").launch().use {
            compose.waitForText("Home")
            compose.onNodeWithText("Bible").performClick()
            compose.waitForText("Psalms")
            compose.onNodeWithText("Psalms").performClick()
            read("23")
            compose.waitForText("The LORD is my shepherd; I shall not want.", substring = true)
            compose.onNodeWithText("Psalms 23").assertExists()

            read("151")
            compose.waitForText("Chapter not found")
            // An empty match list proves the earlier chapter's text is cleared when the lookup
            // fails, not left under the error.
            assertTrue(compose.onAllNodesWithText("The LORD is my shepherd", substring = true).fetchSemanticsNodes().isEmpty())
        }
    }
}
