package net.belteria.common.util

import android.location.Location
import android.os.Build
import java.util.Date
import net.belteria.common.geo.Coordinate
import net.belteria.common.logger.Logging

internal val logger = Logging.logger("SystemLocationProviderImpl")
fun Location.toSystemLocation(): SystemLocation {
    val coordinate = Coordinate(latitude, longitude)
    // The mock-provider flag exists only from API 18; older devices report every fix as real.
    val isSimulated = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        isFromMockProvider
    } else {
        false
    }
    // A speed of 0 or less is passed on as null.
    return SystemLocation(
        coordinate.roundedValues(),
        accuracy.toDouble(),
        timeStamp = DateTime(Date(time)),
        speed = if (speed > 0) speed.toDouble() else null,
        isMockLocation = isSimulated
    )
}
