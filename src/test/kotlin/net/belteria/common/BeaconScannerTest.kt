package net.belteria.common

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.Looper
import net.belteria.common.util.Beacon
import net.belteria.common.util.BeaconScanner
import net.belteria.common.util.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BeaconScannerTest {
    private val uuid = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0"

    private fun iBeaconRecord(uuid: String, major: Int, minor: Int, txPower: Int): ByteArray {
        val uuidBytes = uuid.replace("-", "").chunked(2).map { it.toInt(16).toByte() }
        val head = listOf(0x02, 0x01, 0x06, 0x1A, 0xFF, 0x4C, 0x00, 0x02, 0x15).map { it.toByte() }
        val tail = listOf(major shr 8, major and 255, minor shr 8, minor and 255, txPower).map { it.toByte() }
        return (head + uuidBytes + tail).toByteArray()
    }

    @Test
    fun reportsIBeaconsWithWantedUuidsOnly() {
        val app = RuntimeEnvironment.getApplication()
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
        shadowOf(adapter).setEnabled(true)
        val found = mutableListOf<List<Beacon>>()
        val scanner = BeaconScanner(hashSetOf(uuid), object : BeaconScanner.Listener {
            override fun onScanFinished(scanner: BeaconScanner, beacons: List<Beacon>) {
                found += beacons
            }
        }, Context(app), 1)
        scanner.start()

        val callback = shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single()
        val device = adapter.getRemoteDevice("00:11:22:33:44:55")
        for (record in listOf(
            iBeaconRecord(uuid, 258, 7, -59),
            iBeaconRecord(uuid, 258, 7, -40),
            iBeaconRecord("00000000-0000-0000-0000-000000000001", 1, 1, -59),
            iBeaconRecord(uuid, 1, 1, -59).copyOf(29)
        )) {
            callback.onScanResult(0, ScanResult(device, ScanRecord.parseFromBytes(record), -80, 0))
        }
        val deadline = System.currentTimeMillis() + 5000
        while (found.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
        scanner.stop()
        // Stopping ends the timer's thread.
        val stopped = System.currentTimeMillis() + 5000
        while (Thread.getAllStackTraces().keys.any { it.name == "UpdatingBeacons" } && System.currentTimeMillis() < stopped) Thread.sleep(10)
        assertFalse(Thread.getAllStackTraces().keys.any { it.name == "UpdatingBeacons" })

        val beacon = found.first().single()
        assertEquals(Beacon(uuid, 258, 7), beacon)
        // ln(-59 - -80) = ln(21)
        assertEquals(3.0445, beacon.distance, 1e-4)
    }
}
