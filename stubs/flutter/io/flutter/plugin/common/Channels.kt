// Stand-in for the Flutter engine's platform channels (io.flutter.plugin.common), the host program's
// part, not rebuilt: only what TicketPlugin and FlutterTicketManager call. Messages pass in-process
// as plain objects (no codec); a method call reaches its handler as a MethodCall, a reply or an
// event goes back as the value itself.
package io.flutter.plugin.common

typealias MessageHandler = (message: Any?, reply: (Any?) -> Unit) -> Unit

/** One side of the channel link: send reaches the handler that the other side set for the channel. */
interface BinaryMessenger {
    fun send(channel: String, message: Any?, reply: (Any?) -> Unit = {})

    fun setMessageHandler(channel: String, handler: MessageHandler?)
}

class MethodCall(val method: String, val arguments: Any?)

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {

    interface Result {
        fun success(result: Any?)
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(name, handler?.let { h ->
            { message, reply ->
                h.onMethodCall(message as MethodCall, object : Result {
                    override fun success(result: Any?) = reply(result)
                })
            }
        })
    }
}

/** The other side listens with a MethodCall "listen" (or "cancel"); each event is sent back on the channel. */
class EventChannel(private val messenger: BinaryMessenger, private val name: String) {

    interface EventSink {
        fun success(event: Any?)
    }

    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink)

        fun onCancel(arguments: Any?)
    }

    fun setStreamHandler(handler: StreamHandler?) {
        messenger.setMessageHandler(name, handler?.let { h ->
            { message, reply ->
                val call = message as MethodCall
                // Flutter cancels the active stream on a repeated listen and drops events after
                // cancel; this stub does neither.
                if (call.method == "listen") {
                    h.onListen(call.arguments, object : EventSink {
                        override fun success(event: Any?) = messenger.send(name, event)
                    })
                } else {
                    h.onCancel(call.arguments)
                }
                reply(null)
            }
        })
    }
}
