/*
 * Holds one theme as a flat set of colour slots and maps the names screens use onto them as
 * computed getters. Since the getters are not stored, a copy with changed slots changes every name
 * that reads them, and equals compares only the slots.
 */
package com.mivolia.app.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * One resolved theme: the colour slots that ThemeManager fills from a preset or an organization's
 * own colours, and the names the screens read, derived from those slots.
 */
data class ThemeState(
    val presetName: String,
    val surfaceColor: Color,
    val surfaceHighColor: Color,
    val cardBackgroundColor: Color,
    val cardAlternateBackgroundColor: Color,
    val textPrimaryColor: Color,
    val textSecondaryColor: Color,
    val textTertiaryColor: Color,
    val primaryColor: Color,
    val buttonPrimaryBackgroundColor: Color,
    val buttonPrimaryTextColor: Color,
    val buttonSecondaryBackgroundColor: Color,
    val buttonSecondaryTextColor: Color,
    val buttonSecondaryBorderColor: Color,
    val buttonPrimaryBorderColor: Color,
    val iconActiveColor: Color,
    val iconActiveBackgroundColor: Color,
    val borderActiveColor: Color,
    val borderInactiveColor: Color,
    val inputBackgroundColor: Color,
    val bottomNavBackgroundColor: Color,
    val iconInactiveColor: Color,
    val colorPreset: String? = null
) {
    val primaryBackground: Color get() = surfaceColor
    val secondaryBackground: Color get() = surfaceHighColor
    val cardBackground: Color get() = cardBackgroundColor
    val textPrimary: Color get() = textPrimaryColor
    val textSecondary: Color get() = textSecondaryColor
    val textMuted: Color get() = textTertiaryColor
    /**
     * Back label, share icon and dialog buttons take their colour from here, so they follow the
     * active-icon slot.
     */
    val accent: Color get() = iconActiveColor
    /**
     * The inactive border at 30% alpha, so a divider is fainter than a border.
     */
    val divider: Color get() = borderInactiveColor.copy(alpha = 0.3f)
    /**
     * This colour and the next two are fixed and no slot or organization colour changes them.
     */
    val error: Color get() = Color(0xFFE53935)
    val success: Color get() = Color(0xFF43A047)
    val gold: Color get() = Color(0xFFD4A017)
    val primary: Color get() = primaryColor
    val onPrimary: Color get() = buttonPrimaryTextColor
    val pillBackground: Color get() = cardAlternateBackgroundColor
    /**
     * Reads the input-background slot, not an icon slot; changing inputBackgroundColor also
     * recolours unselected tab icons.
     */
    val tabBarIcon: Color get() = inputBackgroundColor
    val tabBarIconText: Color get() = textSecondaryColor
    val tabBarIconSelected: Color get() = buttonPrimaryBackgroundColor
    val tabBarIconSelectedText: Color get() = buttonPrimaryTextColor
}

/** The theme of the signed-in user's organization, provided by MainActivity. */
val LocalThemeState = staticCompositionLocalOf { ThemeManager.getThemeForOrganization(null) }
