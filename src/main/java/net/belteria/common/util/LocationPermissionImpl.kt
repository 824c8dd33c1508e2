package net.belteria.common.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import kotlinx.coroutines.delay

/**
 * Checks the current grant only; the user can revoke a permission at any time.
 */
private fun Context.isGranted(permission: String) =
    ctx.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

/**
 * The Android permissions that make up a level; DENIED needs none.
 */
private fun Permissions.LocationPermission.androidPermissions(): List<String> = when (this) {
    Permissions.LocationPermission.DENIED -> listOf()
    Permissions.LocationPermission.WHEN_IN_USE -> listOf(Manifest.permission.ACCESS_FINE_LOCATION)
    // Background location is a separate permission only from Android 10 (Q); on earlier versions
    // fine location covers both.
    Permissions.LocationPermission.ALWAYS ->
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else {
            listOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }
}

/**
 * DENIED holds when no location permission is granted; the other levels when all of theirs are.
 */
fun hasLocationPermissionImpl(context: Context, permission: Permissions.LocationPermission): Boolean =
    if (permission == Permissions.LocationPermission.DENIED) {
        // DENIED is judged by fine location alone.
        !context.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
    } else {
        permission.androidPermissions().all { context.isGranted(it) }
    }

/**
 * Asks the user through the activity that context holds, then waits up to a minute for the answer.
 * Without an activity nobody can be asked, so the current state is returned.
 */
suspend fun requestLocationPermissionImpl(context: Context, permission: Permissions.LocationPermission): Boolean {
    if (hasLocationPermissionImpl(context, permission)) return true
    // Only an Activity can show the permission dialog; an application context ends here with
    // false.
    val activity = context.ctx as? Activity ?: return false
    // The grant is found by polling below rather than through a result callback.
    activity.requestPermissions(permission.androidPermissions().toTypedArray(), LOCATION_PERMISSION_REQUEST_CODE)
    // 120 polls of 500 ms give about 60 s; cancelling the coroutine ends the wait at the next
    // delay.
    repeat(120) {
        delay(500)
        if (hasLocationPermissionImpl(context, permission)) return true
    }
    return false
}

fun isLocationServiceEnabledImpl(context: Context): Boolean {
    val locationManager = context.ctx.getSystemService(android.content.Context.LOCATION_SERVICE) as LocationManager
    // LocationManager.isLocationEnabled exists from API 28 on.
    return locationManager.isLocationEnabled
}

private const val LOCATION_PERMISSION_REQUEST_CODE = 4711
