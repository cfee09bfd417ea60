/*
 * Robolectric checks of the logged-out start screen and of how ThemeManager picks an
 * organization's theme. The first test launches with no account and expects the welcome texts. The
 * second reads only the seeded organizations from StandIn's server and never starts the app, so it
 * stops that server itself.
 */
package com.mivolia.app

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.mivolia.app.ui.theme.ThemeManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun logged_out_app_opens_on_welcome() {
        StandIn().launch().use {
            compose.onNodeWithText("MivoLia").assertIsDisplayed()
            compose.onNodeWithText("Log In").assertIsDisplayed()
            compose.onNodeWithText("Create Account").assertIsDisplayed()
        }
    }

    @Test
    fun organization_theme_comes_from_its_preset_or_its_colours_over_teal() {
        val server = StandIn().server
        val grace = server.organizations.getValue("org-grace")
        val hope = server.organizations.getValue("org-hope")
        val navy = ThemeManager.getThemeForPreset("Navy")
        val teal = ThemeManager.getThemeForPreset("Teal")

        val preset = ThemeManager.getThemeForOrganization(grace)
        assertEquals(grace.colorPreset, preset.colorPreset)
        assertEquals(navy.primaryBackground, preset.primaryBackground)
        assertEquals(navy.accent, preset.accent)

        val custom = ThemeManager.getThemeForOrganization(hope)
        // The !! requires this organization to hold both hex colours; parseColor turns each into
        // an ARGB int for Compose's Color.
        assertEquals(Color(android.graphics.Color.parseColor(hope.paperColor!!)), custom.cardBackground)
        assertEquals(Color(android.graphics.Color.parseColor(hope.primaryColor!!)), custom.primary)
        // The primary differs from Teal's while the preset name stays Teal's, which shows the
        // custom colours are laid over the Teal preset.
        assertNotEquals(teal.primary, custom.primary)
        assertEquals(teal.presetName, custom.presetName)
        server.stop()
    }
}
