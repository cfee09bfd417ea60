/*
 * Holds one note block typed by a string; text and scripture default to null.
 */
package com.mivolia.app.data.models

data class NoteContentBlock(
    val id: String,
    val blockType: String,
    val text: String? = null,
    val scripture: EmbeddedScripture? = null
)
