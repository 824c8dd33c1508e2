package net.belteria.common

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import net.belteria.common.geo.Coordinate
import net.belteria.common.util.Context
import net.belteria.common.util.LocationPermissionChangedNotifier
import net.belteria.common.util.Permissions
import net.belteria.common.util.Permissions.LocationPermission
import net.belteria.common.util.SystemLocation
import net.belteria.common.util.SystemLocationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LocationTest {
    private val app = RuntimeEnvironment.getApplication()
    private val context = Context(app)
    private val locationManager = app.getSystemService(LocationManager::class.java)

    private fun report(lat: Double, lon: Double) {
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lon
            accuracy = 5f
            time = 1_700_000_000_000
        })
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun allowLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    @Test
    fun providerDeliversReportedLocationsUntilStopped() {
        allowLocation()
        val received = mutableListOf<SystemLocation>()
        val provider = SystemLocationProvider(listOf(object : SystemLocationProvider.Listener {
            override fun onUpdate(location: SystemLocation) {
                received += location
            }
        }), context)
        provider.start()
        report(51.45561234, 7.01161234)
        provider.stop()
        report(52.0, 8.0)

        val location = received.single()
        assertEquals(Coordinate(51.455612, 7.011612), location.wgs84)
        assertEquals(5.0, location.accuracy, 0.0)
        assertEquals(1_700_000_000L, location.timeStamp.secondsSince1970)
        assertNull(location.speed)
    }

    @Test
    fun fireOnceDeliversOneLocation() {
        allowLocation()
        val received = mutableListOf<SystemLocation>()
        SystemLocationProvider.fireOnce(context) { received += it }
        val suspended = GlobalScope.async(Dispatchers.Unconfined) { SystemLocationProvider.fireOnceSuspend(context) }
        report(50.0, 7.0)
        report(51.0, 8.0)
        assertEquals(listOf(Coordinate(50.0, 7.0)), received.map { it.wgs84 })
        assertEquals(Coordinate(50.0, 7.0), runBlocking { suspended.await() }.wgs84)
    }

    @Test
    fun permissionsFollowGrants() {
        assertTrue(Permissions.hasLocationPermission(context, LocationPermission.DENIED))
        assertFalse(Permissions.hasLocationPermission(context, LocationPermission.WHEN_IN_USE))
        assertFalse(runBlocking { Permissions.requestLocationPermission(context, LocationPermission.WHEN_IN_USE) })
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertTrue(Permissions.hasLocationPermission(context, LocationPermission.WHEN_IN_USE))
        assertFalse(Permissions.hasLocationPermission(context, LocationPermission.ALWAYS))
        assertTrue(runBlocking { Permissions.requestLocationPermission(context, LocationPermission.WHEN_IN_USE) })
        shadowOf(locationManager).setLocationEnabled(false)
        assertFalse(Permissions.isLocationServiceEnabled(context))
    }

    @Test
    fun notifierReportsAGrantedPermission() {
        val changes = LinkedBlockingQueue<LocationPermission>()
        val notifier = LocationPermissionChangedNotifier(context) { changes.put(it) }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // The notifier polls once a minute.
        val change = changes.poll(75, TimeUnit.SECONDS)
        notifier.stop()
        assertEquals(LocationPermission.ALWAYS, change)
    }
}
