/*
 * Holds two required strings, a beacon UUID and an organization name.
 */
package com.mivolia.app.data.models

data class BeaconConfigResponse(
    val beaconUUID: String,
    val organizationName: String
)
