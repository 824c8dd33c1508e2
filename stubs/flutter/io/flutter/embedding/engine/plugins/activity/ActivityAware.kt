// Stand-in for the Flutter engine's activity hooks for plugins (the host program, not rebuilt): the
// host hands the plugin the activity it runs in.
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity

interface ActivityAware {
    fun onAttachedToActivity(binding: ActivityPluginBinding)

    fun onDetachedFromActivityForConfigChanges()

    fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding)

    fun onDetachedFromActivity()
}

/**
 * Flutter's ActivityPluginBinding also registers activity-result and permission listeners; this
 * one holds only activity.
 */
class ActivityPluginBinding(val activity: Activity)
