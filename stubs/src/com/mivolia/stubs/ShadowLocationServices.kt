// Stand-in for Google Play services' fused location provider, which can't answer here (no Play
// services on this machine; the real client fails at once). Registered for every Robolectric test
// in src/test/resources/robolectric.properties, it makes LocationServices hand out a client whose
// getCurrentLocation and getLastLocation give the newest last known location of Android's
// LocationManager: a test sets it through Robolectric's ShadowLocationManager
// (shadowOf(locationManager).simulateLocation(...)); none set gives null, as with no fix.
// The client's other calls are not used by the app and throw.
package com.mivolia.stubs

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.lang.reflect.Proxy

@Implements(LocationServices::class)
class ShadowLocationServices {
    companion object {
        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient {
            val manager = context.getSystemService(LocationManager::class.java)
            return Proxy.newProxyInstance(
                FusedLocationProviderClient::class.java.classLoader, arrayOf(FusedLocationProviderClient::class.java)
            ) { _, method, _ ->
                when (method.name) {
                    "getCurrentLocation", "getLastLocation" -> {
                        val newest: Location? = manager.allProviders.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
                        Tasks.forResult(newest)
                    }
                    else -> throw UnsupportedOperationException("${method.name} has no stand-in")
                }
            } as FusedLocationProviderClient
        }
    }
}
