/*
 * Wraps Google Play services location and the platform Geocoder to get the device's current
 * position and decide whether it lies within 200 meters of a place given as text. Both methods
 * report through callbacks, and the proximity check geocodes the text to its first match, then
 * compares straight-line distance.
 */
package com.mivolia.app.services

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Build
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import java.io.IOException

class LocationService(context: Context) {

    companion object {
        const val PROXIMITY_THRESHOLD_METERS = 200f
    }

    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)
    private val geocoder = Geocoder(context)

    fun requestLocationForCheckIn(callback: (Location?) -> Unit) {
        val cancellationTokenSource = CancellationTokenSource()
        // Balanced power accuracy trades precision for battery. The success listener can receive
        // null when no fix is available, so callers get null both in that case and on failure.
        val currentLocationTask = fusedLocationClient.getCurrentLocation(
            Priority.PRIORITY_BALANCED_POWER_ACCURACY,
            cancellationTokenSource.token
        )

        currentLocationTask.addOnSuccessListener { location ->
            callback(location)
        }.addOnFailureListener {
            callback(null)
        }
    }

    fun geocodeAndCheckProximity(locationString: String, userLocation: Location, callback: (Boolean) -> Unit) {
        // From API 33 the listener-based call returns asynchronously; older versions use the
        // blocking overload, which runs on the calling thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(locationString, 1, object : Geocoder.GeocodeListener {
                override fun onGeocode(addresses: MutableList<Address>) {
                    val isNearby = checkProximity(addresses, userLocation)
                    callback(isNearby)
                }

                // A geocoding error reports false, which callers cannot tell apart from being too
                // far away.
                override fun onError(errorMessage: String?) {
                    callback(false)
                }
            })
        } else {
            @Suppress("DEPRECATION")
            try {
                val addresses = geocoder.getFromLocationName(locationString, 1)
                val isNearby = checkProximity(addresses, userLocation)
                callback(isNearby)
            } catch (_: IOException) {
                callback(false)
            }
        }
    }

    /**
     * Only the first address is used, and null or empty input gives false. distanceTo returns
     * meters, so a point 150 m away yields true and one 250 m away yields false.
     */
    private fun checkProximity(addresses: List<Address>?, userLocation: Location): Boolean {
        val address = addresses?.firstOrNull() ?: return false
        val eventLocation = Location("geocoder").apply {
            latitude = address.latitude
            longitude = address.longitude
        }
        return userLocation.distanceTo(eventLocation) <= PROXIMITY_THRESHOLD_METERS
    }
}
