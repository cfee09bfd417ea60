/*
 * Carries optional latitude and longitude Doubles, each null unless given.
 */
package com.mivolia.app.data.models

data class CheckInRequest(
    val latitude: Double? = null,
    val longitude: Double? = null
)
