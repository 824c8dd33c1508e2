// Stand-in for the Flutter engine's plugin interface (the host program, not rebuilt): the host
// attaches a plugin with the engine and the application context.
package io.flutter.embedding.engine.plugins

import android.content.Context
import io.flutter.embedding.engine.FlutterEngine

interface FlutterPlugin {
    fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding)

    fun onDetachedFromEngine(binding: FlutterPluginBinding)

    /**
     * Flutter's binding also offers binaryMessenger; here it is reached through flutterEngine.
     */
    class FlutterPluginBinding(val applicationContext: Context, val flutterEngine: FlutterEngine)
}
