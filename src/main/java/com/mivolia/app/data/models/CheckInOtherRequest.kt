/*
 * Carries an optional user id, guest name and guest age, each null by default.
 */
package com.mivolia.app.data.models

data class CheckInOtherRequest(
    val userId: String? = null,
    val guestName: String? = null,
    val guestAge: Int? = null
)
