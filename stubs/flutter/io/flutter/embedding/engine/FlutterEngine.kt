// Stand-in for the Flutter engine (the host program, not rebuilt): only the Dart executor, here an
// in-process pair of messengers. The platform side (the engine's binaryMessenger) is what plugins
// use; dart is what the app's Dart code would use. Each one's send reaches the other's handlers.
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageHandler

/**
 * Unlike Flutter's engine, this runs no Dart; only dartExecutor exists.
 */
class FlutterEngine {
    val dartExecutor = DartExecutor()
}

open class InProcessMessenger : BinaryMessenger {
    private val handlers = HashMap<String, MessageHandler>()
    lateinit var peer: InProcessMessenger

    override fun send(channel: String, message: Any?, reply: (Any?) -> Unit) {
        peer.handlers[channel]?.invoke(message, reply)
    }

    override fun setMessageHandler(channel: String, handler: MessageHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }
}

class DartExecutor : InProcessMessenger() {
    val binaryMessenger: BinaryMessenger get() = this
    val dart = InProcessMessenger().also { it.peer = this; peer = it }
}
