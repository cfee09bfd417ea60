/*
 * Pairs an integer id with its verse text.
 */
package com.mivolia.app.data.models

data class BibleVerse(
    val id: Int,
    val text: String
)
