/*
 * Stand-in for Google Play services' fused location provider (com.google.android.gms:play-services-location),
 * which the registries these machines reach do not serve. It holds only the members that
 * SystemLocationProviderImpl calls and passes on what Android's LocationManager reports.
 */
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

object LocationServices {
    fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient = FusedLocationProviderClient(context)
}

class LocationRequest private constructor() {
    var interval: Long = 0
    var fastestInterval: Long = 0
    var priority: Int = PRIORITY_BALANCED_POWER_ACCURACY

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102

        fun create(): LocationRequest = LocationRequest()
    }
}

class LocationResult(val locations: List<Location>)

open class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult?) {}
}

class FusedLocationProviderClient(context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = mutableMapOf<LocationCallback, LocationListener>()

    /**
     * High accuracy listens to the GPS provider, any other priority to the network provider.
     * Updates arrive on looper, or on the calling thread's looper (the main one without).
     */
    fun requestLocationUpdates(request: LocationRequest?, callback: LocationCallback, looper: Looper?) {
        val provider = if (request?.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            LocationManager.GPS_PROVIDER
        } else {
            LocationManager.NETWORK_PROVIDER
        }
        val listener = LocationListener { location -> callback.onLocationResult(LocationResult(listOf(location))) }
        synchronized(listeners) { listeners.put(callback, listener) }?.let { locationManager.removeUpdates(it) }
        // This stub ignores fastestInterval and passes only interval to LocationManager, unlike
        // the fused client, which uses fastestInterval to limit how often updates arrive.
        locationManager.requestLocationUpdates(
            provider, request?.interval ?: 0L, 0f, listener, looper ?: Looper.myLooper() ?: Looper.getMainLooper()
        )
    }

    fun removeLocationUpdates(callback: LocationCallback) {
        synchronized(listeners) { listeners.remove(callback) }?.let { locationManager.removeUpdates(it) }
    }
}
