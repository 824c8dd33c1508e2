package net.belteria.common.util

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

class SystemLocationProviderImpl constructor(context: Context, val update: (SystemLocation) -> Unit) {

    private var isRunning = false
    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context.ctx)
    /**
     * Updates every 5 s, never more often than every 3 s, at high accuracy.
     */
    private val locationRequest: LocationRequest? = LocationRequest.create()?.apply {
        interval = 5000
        fastestInterval = 3000
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }
    private var locationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            // Results arriving after stop() are dropped; stop() clears this flag before it removes
            // the callback.
            if (!isRunning) return

            logger.trace { "onLocationResult: locationResult is $locationResult" }
            if (locationResult == null) return
            // Only the first reported location is forwarded
            for (location in locationResult.locations) {
                update(location.toSystemLocation())
                break
            }
        }
    }

    fun start() {
        isRunning = true
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null)
    }

    fun stop() {
        // Clearing the flag first means results delivered during removal are ignored.
        isRunning = false
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }
}
