/*
 * Pairs a required event id with its required title string.
 */
package com.mivolia.app.data.models

data class BeaconCheckedInEvent(
    val eventId: String,
    val eventTitle: String
)
