/*
 * Reads the platform name, OS release, manufacturer and model, and this app's version and label
 * once, when constructed.
 */
package net.belteria.common.util

import android.os.Build

class DeviceInfo(context: Context) {
    val name = "Android"
    val version: String = Build.VERSION.RELEASE
    val deviceName: String = "${Build.MANUFACTURER} ${Build.MODEL}"
    val appVersion: String =
        context.ctx.packageManager.getPackageInfo(context.ctx.packageName, 0).versionName ?: ""
    val appName: String

    init {
        val applicationInfo = context.ctx.applicationInfo
        val stringId = applicationInfo.labelRes
        // A label resource id of 0 means there is no string resource, so the raw nonLocalizedLabel
        // is used instead.
        appName = if (stringId == 0) applicationInfo.nonLocalizedLabel.toString()
        else context.ctx.getString(stringId)
    }
}
