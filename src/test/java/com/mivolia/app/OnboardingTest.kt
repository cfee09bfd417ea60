/*
 * Covers MainActivity's signed-out flows: logging in, the messages for a wrong password or an
 * empty field, creating an account by church search or join code, accepting terms, and refusing an
 * email that is already registered. StandIn is built without credentials here, so each launch
 * starts signed out against a fresh StubServer. Fields are found by a set-text action plus the
 * shown label. Where a button label also appears elsewhere on the form, the second matching node
 * is the one tapped. One test also checks the user record the server stored.
 */
package com.mivolia.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * hasText matches a field's label or its current content, and onNode fails if more than one
     * editable node matches.
     */
    private fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    /**
     * The first "Log In" opens the form. Once it is open, two nodes read "Log In", and the second
     * in semantics order submits.
     */
    private fun logIn(email: String, password: String) {
        compose.onNodeWithText("Log In").performClick()
        type("Email", email)
        type("Password", password)
        compose.onAllNodes(hasText("Log In"))[1].performClick()
    }

    @Test
    fun log_in_opens_main() {
        StandIn().launch().use {
            logIn(MEMBER, "member123")
            compose.waitForText("Home")
            // A successful login is shown by the Home screen and the church name.
            compose.onNodeWithText("Grace Community Church").assertIsDisplayed()
        }
    }

    @Test
    fun wrong_password_or_empty_field_stays_on_log_in_with_a_message() {
        StandIn().launch().use {
            // The server rejects the wrong password, and the message keeps the user on the form.
            logIn(MEMBER, "nope")
            compose.waitForText("Invalid email or password")
            compose.onAllNodes(hasText("Log In"))[1].performClick()
            compose.onNode(hasSetTextAction() and hasText("Password")).performTextInput("x")
            // After resubmitting and typing, the Email field still showing proves the screen did
            // not change.
            compose.onNodeWithText("Email").assertIsDisplayed()
        }
        // A second fresh server and session: only the email is filled, so submitting shows the
        // empty-field message.
        StandIn().launch().use {
            compose.onNodeWithText("Log In").performClick()
            type("Email", MEMBER)
            compose.onAllNodes(hasText("Log In"))[1].performClick()
            compose.waitForText("Enter your email and password")
        }
    }

    @Test
    fun create_account_through_church_search_then_accept_terms() {
        val standIn = StandIn()
        standIn.launch().use {
            compose.onNodeWithText("Create Account").performClick()
            // A lower-case partial name still finds the church. The city line confirms results
            // arrived before the match is tapped.
            type("Church name", "grace")
            compose.waitForText("Springfield, IL")
            compose.onNodeWithText("Grace Community Church").performClick()
            compose.onNodeWithText("Joining Grace Community Church").assertIsDisplayed()
            type("First name", "Nora")
            type("Last name", "Lee")
            type("Email", "nora@grace.example")
            type("Username", "nora")
            type("Password", "secret1")
            // Two nodes read "Create Account". The second is scrolled into view before the click
            // because the form can run past the screen.
            compose.onAllNodes(hasText("Create Account"))[1].performScrollTo().performClick()
            compose.waitForText("Terms of Use")
            // The terms screen must have exactly one toggleable node, the acceptance control.
            compose.onNode(isToggleable()).performClick()
            compose.onNodeWithText("Accept & Continue").performClick()
            compose.waitForText("Home")
        }
        // The stored record shows the new user joined the chosen organisation and accepted the
        // terms. The !! fails the test if no account was created.
        val user = standIn.server.userByEmail("nora@grace.example")!!
        assertEquals("org-grace", user.organizationId)
        assertNotNull(user.termsAcceptedAt)
        standIn.server.stop()
    }

    @Test
    fun join_code_finds_the_church_and_a_taken_email_is_refused() {
        StandIn().launch().use {
            compose.onNodeWithText("Create Account").performClick()
            compose.onNodeWithText("Have a church code", substring = true).performClick()
            type("Join code", "NOPE99")
            compose.onNodeWithText("Continue").performClick()
            compose.waitForText("Invalid code")
            // Finding the field by its content shows the rejected code is still there after the
            // error.
            compose.onNode(hasSetTextAction() and hasText("NOPE99")).performTextInput("")
        }
        StandIn().launch().use {
            compose.onNodeWithText("Create Account").performClick()
            compose.onNodeWithText("Have a church code", substring = true).performClick()
            // The lower-case code resolves, so the lookup ignores case for this code.
            type("Join code", "hope22")
            compose.onNodeWithText("Continue").performClick()
            compose.waitForText("Joining Hope Fellowship")
            // MEMBER's email already belongs to an account, so submitting must be refused with
            // "Email already registered".
            listOf("First name" to "Al", "Last name" to "Bo", "Email" to MEMBER, "Username" to "albo", "Password" to "pw1234")
                .forEach { (label, text) -> type(label, text) }
            compose.onAllNodes(hasText("Create Account"))[1].performScrollTo().performClick()
            compose.waitForText("Email already registered")
        }
    }
}
