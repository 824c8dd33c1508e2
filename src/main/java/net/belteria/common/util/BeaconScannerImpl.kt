/*
 * Scans for Bluetooth LE advertisements with an iBeacon layout, keeps those whose UUID is in uuids
 * and hands them to update in batches. Scan callbacks parse each record into a Beacon and add it
 * to beaconList; a Timer created by start drains that list each interval and posts the batch on
 * MainDispatcher. stop halts the scan, cancels the timer and empties the list, so beacons seen
 * before a stop are never delivered.
 */
package net.belteria.common.util

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.os.Handler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import net.belteria.common.util.concurrent.MainDispatcher
import java.util.Timer
import java.util.TimerTask
import kotlin.math.ln
import kotlin.math.max

/**
 * uuids must hold upper-case dashed strings, since parsed UUIDs are upper-cased before lookup;
 * scanIntervalInSeconds is both the first delay and the period, and zero or less makes Timer
 * reject the schedule.
 */
internal class BeaconScannerImpl(val uuids: HashSet<String>, val context: Context, val update: (beacons: List<Beacon>) -> Unit, val scanIntervalInSeconds : Int ) {

    private var isScanning = false
    private var timer: Timer? = null
    private var handler: Handler = Handler()

    /**
     * Null when there is no BluetoothManager or adapter, which makes start throw, stop do nothing
     * and isAvailable false.
     */
    private val bluetoothAdapter: BluetoothAdapter? by lazy(LazyThreadSafetyMode.NONE) {
        (context.ctx.getSystemService(android.content.Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter               
    }

    private val beaconList = mutableListOf<Beacon>()
    
    private val leScanCallback = object : ScanCallback() { override fun onScanResult(callbackType: Int, scanResult: ScanResult?) {
            scanResult?.let { scanResult ->     
                scanResult.scanRecord?.let { 
                    val scanRecordBytes = it.bytes ?: return
                    // Keeps every later index in range: the prefix search reads up to index 8, and
                    // with a shift of zero or less the fields end at index 29.
                    if (scanRecordBytes.size < 30) {
                        return
                    }

                    var prefixOffset = 2
                    var isIBeacon = false
                    while (prefixOffset <= 5) {
                        if (scanRecordBytes[prefixOffset + 2].toInt() and 0xff == 0x02 &&  //Identifies an iBeacon
                                scanRecordBytes[prefixOffset + 3].toInt() and 0xff == 0x15 //Identifies correct data length
                        ) {
                            isIBeacon = true
                            break
                        }
                        prefixOffset++
                    }

                    // A record without the iBeacon prefix is not a beacon.
                    if (!isIBeacon){
                        return
                    }

                    // The fields follow the prefix, so they are read shifted by the offset where it
                    // matched; at offset 5 the UUID takes indices 9 to 24.
                    val shift = prefixOffset - 5
                    var uuid = ""
                    var i = 9
                    while (i <= 24) {
                        // Each byte gives two hex digits: for 0xA3 the high part 0xa0 prints "a0",
                        // whose first character is "a", and the low part prints "3", so leading
                        // zeros are kept.
                        uuid += Integer.toHexString(scanRecordBytes[i + shift].toInt() and 0xf0)
                            .substring(0, 1) + Integer.toHexString(scanRecordBytes[i + shift].toInt() and 0x0f)
                        if (i == 12 || i == 14 || i == 16 || i == 18) {
                            uuid += "-"
                        }
                        i++
                    }
                    
                    // Hex digits come out lower case, so the upper-cased form must match.
                    if (!uuids.contains(uuid.uppercase())){
                        return
                    }                    

                    // Big-endian two-byte values: bytes 0x01 0x02 give 1 * 256 + 2 = 258.
                    val major = (scanRecordBytes[25 + shift].toInt() and 0xff) * 256 + (scanRecordBytes[26 + shift].toInt() and 0xff)
                    val minor = (scanRecordBytes[27 + shift].toInt() and 0xff) * 256 + (scanRecordBytes[28 + shift].toInt() and 0xff)
                    val txPower = scanRecordBytes[29 + shift]
                    val ratio = txPower - scanResult.rssi
                    // A relative figure: txPower -59 and rssi -75 give ratio 16 and distance about
                    // 2.77; a ratio of 1 or less is clamped to 1, whose log 0 becomes 1.0 below.
                    var distance = ln(max(ratio, 1).toDouble())

                    if (distance <= 0.0){
                        distance = 1.0
                    }
                    val newBeacon = Beacon(
                            uuid = uuid.uppercase(),
                            major = major,
                            minor = minor,
                            distance = distance)

                    // Relies on Beacon equality, so a beacon seen again within one interval is
                    // kept only once, with its first distance. Scan callbacks and the timer thread
                    // share the list, so each touches it under its lock.
                    synchronized(beaconList) {
                        if (!beaconList.contains(newBeacon)) {
                            beaconList.add(newBeacon)
                        }
                    }
                }
        }
        }
    }    

    private fun scanLeDevice(enable: Boolean) {

        bluetoothAdapter?.let { bluetoothAdapter ->
            if (enable) {
                isScanning = true
                val bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner()
                bluetoothLeScanner?.let {
                    bluetoothLeScanner.startScan(leScanCallback)
                }
            } else {
                isScanning = false
                val bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner()
                bluetoothLeScanner?.let {
                    bluetoothLeScanner.stopScan(leScanCallback)
                }
            }
        }
    }

    fun start() {

        bluetoothAdapter?.let { 
            scanLeDevice(true) 
            // The thread is not a daemon; each tick snapshots and clears the list under one lock,
            // so a beacon found meanwhile lands in the next batch, and empty batches are still
            // posted.
            Timer("UpdatingBeacons", false).also {
                it.scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        // stop cancels the timer; a tick already running then cancels its task.
                        if (!isScanning) {
                            this.cancel()
                        } else {
                            val beacons = synchronized(beaconList) {
                                beaconList.toList().also { beaconList.clear() }
                            }
                            GlobalScope.launch(MainDispatcher) {
                                update(beacons)
                            }   
                        }
                    }
                }, scanIntervalInSeconds * 1000L, scanIntervalInSeconds * 1000L)
                timer = it
            }
        } ?: throw UnsupportedOperationException("No bluetooth adapter found")
    }

    fun stop() {

        bluetoothAdapter?.let { 
            scanLeDevice(false)
            // Clearing the field lets a later start build a fresh timer.
            timer?.cancel()
            timer = null
            synchronized(beaconList) { beaconList.clear() }
        }            
    }

    /**
     * False both without an adapter and when Bluetooth is off.
     */
    val isAvailable: Boolean
        get() = bluetoothAdapter?.isEnabled ?: false
}
