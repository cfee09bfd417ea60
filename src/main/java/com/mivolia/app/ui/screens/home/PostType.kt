/*
 * Five post types, each pairing a display label with a lowercase string key; PRAYER_REQUEST's key
 * uses an underscore.
 */
package com.mivolia.app.ui.screens.home

enum class PostType(val label: String, val apiValue: String) {
    GENERAL("General", "general"),
    ANNOUNCEMENT("Announcement", "announcement"),
    PRAYER_REQUEST("Prayer Request", "prayer_request"),
    TESTIMONY("Testimony", "testimony"),
    QUESTION("Question", "question"),
}
