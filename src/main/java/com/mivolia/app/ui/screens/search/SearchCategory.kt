package com.mivolia.app.ui.screens.search

/**
 * Categories for search results.
 */
enum class SearchCategory(val label: String) {
    /**
     * label is the text shown for each category, separate from the constant name.
     */
    POSTS("Posts"),
    PEOPLE("People"),
    TEAMS("Teams"),
    EVENTS("Events")
}
