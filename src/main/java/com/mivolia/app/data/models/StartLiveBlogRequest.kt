/*
 * Both fields default to null, so either, both or neither may be given.
 */
package com.mivolia.app.data.models

data class StartLiveBlogRequest(
    val eventId: String? = null,
    val title: String? = null
)
