/*
 * Holds a titled, typed note with a list of content blocks and createdAt and updatedAt Long
 * values.
 */
package com.mivolia.app.data.models

data class BibleNote(
    val id: String,
    val title: String,
    val noteType: String,
    val contentBlocks: List<NoteContentBlock>,
    val createdAt: Long,
    val updatedAt: Long
)
