/*
 * Turns fused location updates into SystemLocation values passed to the update callback. start
 * sets the running flag before registering the callback, and stop clears it before unregistering,
 * so a result delivered after stop is dropped by the flag check. Each forwarded location goes
 * through toSystemLocation, which rounds the coordinate and derives speed and the mock flag.
 */
package net.belteria.common.util

import android.location.Location
import android.os.Build
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import java.util.Date
import net.belteria.common.geo.Coordinate
import net.belteria.common.logger.Logging

class SystemLocationProviderImpl constructor(context: Context, val update: (SystemLocation) -> Unit) {

    private var isRunning = false
    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context.ctx)
    private val locationRequest: LocationRequest? = LocationRequest.create()?.apply {
        // Updates are wanted every 5000 ms but may arrive as often as every 3000 ms.
        interval = 5000
        fastestInterval = 3000
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }
    private var locationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            // Drops results still in flight after stop.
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
        isRunning = false
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }
}

internal val logger = Logging.logger("SystemLocationProviderImpl")
fun Location.toSystemLocation(): SystemLocation {
    val coordinate = Coordinate(latitude, longitude)
    // The mock flag is read only on API 18 and above; older devices report false.
    val isSimulated = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        isFromMockProvider
    } else {
        false
    }
    // A speed of 0 or less becomes null, so 0f gives null and 2.5f gives 2.5; time is epoch
    // milliseconds wrapped in a Date.
    return SystemLocation(
        coordinate.roundedValues(),
        accuracy.toDouble(),
        timeStamp = DateTime(Date(time)),
        speed = if (speed > 0) speed.toDouble() else null,
        isMockLocation = isSimulated
    )
}
