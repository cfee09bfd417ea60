/*
 * Describes a scripture passage by book, chapter, start verse and optional end verse, with its
 * text, version and reference.
 */
package com.mivolia.app.data.models

data class EmbeddedScripture(
    val book: String,
    val chapter: Int,
    val verseStart: Int,
    val verseEnd: Int?,
    val verseText: String,
    val version: String,
    val reference: String
)
