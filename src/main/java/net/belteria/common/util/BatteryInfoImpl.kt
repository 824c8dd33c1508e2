package net.belteria.common.util

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

import java.util.Timer

import kotlin.math.roundToInt

class BatteryInfoImpl(
    private val context: Context,
    private val callback: (BatteryInfo.Update) -> Unit
) {

    var batteryStatus: Intent? = null
    var timer: Timer? = null

    /**
     * Start periodic battery info updates and send them to the callback
     * provided in the constructor of this class.
     */
    fun start() {
        // Calling start twice must not create a second timer.
        if (timer != null) return

        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)

        // Runs at once, then every 60 seconds, on a non-daemon thread that keeps running until
        // stop cancels it.
        timer = kotlin.concurrent.timer("Battery check", false, 0, 60000L)
        {
            // The sticky broadcast is read with no receiver on each tick, so each tick reports the
            // current level.
            batteryStatus = context.ctx.registerReceiver(null, ifilter)
            batteryStatus?.let { intent ->
                val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                // Missing extras give -1 for both, so the result is 100; a level of 45 on a scale
                // of 50 gives 90.
                val batteryPct = (level * 100 / scale.toFloat()).roundToInt()
                callback(BatteryInfo.Update(batteryPct))
            }
        }
    }

    /**
     * Stop sending future battery info updates.
     */
    fun stop() {
        timer?.cancel()
        timer = null
        batteryStatus = null
    }
}
