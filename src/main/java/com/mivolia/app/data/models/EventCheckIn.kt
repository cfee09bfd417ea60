/*
 * Records one attendance at an event, either a user's or a guest's with name and age.
 */
package com.mivolia.app.data.models

data class EventCheckIn(
    val id: String,
    val eventId: String,
    val userId: String?,
    val checkedInAt: String,
    val checkedOutAt: String?,
    val guestName: String?,
    val guestAge: Int?,
    val isGuest: Boolean,
    val user: User?
)
