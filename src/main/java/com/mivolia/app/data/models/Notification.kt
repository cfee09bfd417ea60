/*
 * Holds one notification with a read flag and an optional map whose values are untyped.
 */
package com.mivolia.app.data.models

data class Notification(
    val id: String,
    val type: String,
    val title: String,
    val body: String,
    val data: Map<String, Any>?,
    val read: Boolean,
    val createdAt: String
)
