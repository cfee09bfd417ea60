/*
 * Holds a list of checked-in events alongside a separate noEvent flag.
 */
package com.mivolia.app.data.models

data class BeaconCheckinResponse(
    val checkedIn: List<BeaconCheckedInEvent>,
    val noEvent: Boolean
)
