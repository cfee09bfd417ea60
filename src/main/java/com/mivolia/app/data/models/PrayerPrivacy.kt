/*
 * Pairs each privacy level's display label with the string sent to the API.
 */
package com.mivolia.app.data.models

enum class PrayerPrivacy(val label: String, val apiValue: String) {
    PUBLIC("Public", "PUBLIC"),
    CHURCH_ONLY("Church Only", "CHURCH_ONLY"),
    LEADERS_ONLY("Leadership Only", "LEADERS_ONLY")
}
