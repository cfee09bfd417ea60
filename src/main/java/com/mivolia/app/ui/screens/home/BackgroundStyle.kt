/*
 * Defines twelve background styles, each holding a display string, a lowercase string key and an
 * ordered list of colors built from packed ARGB long values, with no other state or behaviour.
 */
package com.mivolia.app.ui.screens.home

import androidx.compose.ui.graphics.Color

/**
 * Every apiValue equals its label lowercased, and every color starts with alpha byte FF, so each
 * one is fully opaque.
 */
enum class BackgroundStyle(val label: String, val apiValue: String, val colors: List<Color>) {
    SUNSET("Sunset", "sunset", listOf(Color(0xFFFF6B35), Color(0xFFFF1744), Color(0xFFD500F9))),
    OCEAN("Ocean", "ocean", listOf(Color(0xFF0077B6), Color(0xFF00B4D8), Color(0xFF90E0EF))),
    FOREST("Forest", "forest", listOf(Color(0xFF2D6A4F), Color(0xFF40916C), Color(0xFF95D5B2))),
    LAVENDER("Lavender", "lavender", listOf(Color(0xFF7B2FF7), Color(0xFFB388FF), Color(0xFFE1BEE7))),
    FIRE("Fire", "fire", listOf(Color(0xFFFF6F00), Color(0xFFFF8F00), Color(0xFFFFCA28))),
    MIDNIGHT("Midnight", "midnight", listOf(Color(0xFF0D1B2A), Color(0xFF1B2838), Color(0xFF415A77))),
    /**
     * RAINBOW is the only entry with six colors; each other entry lists exactly three, so code
     * reading colors should not assume a fixed length.
     */
    RAINBOW(
        "Rainbow",
        "rainbow",
        listOf(
            Color(0xFFFF0000),
            Color(0xFFFF8C00),
            Color(0xFFFFFF00),
            Color(0xFF00FF00),
            Color(0xFF0000FF),
            Color(0xFF8B00FF),
        ),
    ),
    GOLDEN("Golden", "golden", listOf(Color(0xFFFFD700), Color(0xFFFFA000), Color(0xFFFF6F00))),
    ROSE("Rose", "rose", listOf(Color(0xFFEC4899), Color(0xFFF472B6), Color(0xFFFBCFE8))),
    ARCTIC("Arctic", "arctic", listOf(Color(0xFF94A3B8), Color(0xFFCBD5E1), Color(0xFFE2E8F0))),
    NEBULA("Nebula", "nebula", listOf(Color(0xFF6366F1), Color(0xFF8B5CF6), Color(0xFFA855F7))),
    EARTH("Earth", "earth", listOf(Color(0xFF78350F), Color(0xFF92400E), Color(0xFFB45309))),
}
