// The host's part for the plugin, run under Robolectric (the Flutter app and engine are not rebuilt):
// attaches TicketPlugin to the stand-in engine and an activity as Flutter does, listens on the event
// channel, sends each call of a calls file as the Dart side would and prints every reply and event.
//   mvn -q test -Dtest=TicketPluginExample -Dcalls=example/calls.json
package example

import android.app.Activity
import android.os.Looper
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import java.io.File
import java.util.Base64
import kotlinx.serialization.InternalSerializationApi
import net.belteria.ticket_plugin.TicketPlugin
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The plugin in the stand-in engine and an activity, seen from the Dart side. */
@OptIn(InternalSerializationApi::class)
class PluginHost {
    /**
     * Each PluginHost owns its own engine, so events and replies of one host never mix with
     * another's.
     */
    val engine = FlutterEngine()
    val events = ArrayList<String>()
    val plugin = TicketPlugin()

    init {
        // Engine first, then activity, the order in which Flutter attaches a plugin.
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), engine))
        // setup() takes the activity through create, start and resume, so the plugin is handed a
        // running activity.
        plugin.onAttachedToActivity(ActivityPluginBinding(Robolectric.buildActivity(Activity::class.java).setup().get()))
        val dart = engine.dartExecutor.dart
        // Every event is taken as text; its JSON "type" is read later, so events must be JSON
        // object text.
        dart.setMessageHandler(EVENTS) { event, _ -> events += event as String }
        // "listen" is what an EventChannel's Dart side sends to open the stream; only events after
        // it are collected.
        dart.send(EVENTS, MethodCall("listen", null))
    }

    /** Sends a method call, idles the main looper until it is answered and done() holds; NONE if no reply came in time. */
    fun call(method: String, arguments: Any? = null, timeoutMs: Long = 10_000, done: () -> Boolean = { true }): Any? {
        // NONE tells "no reply yet" apart from a reply that is null.
        var reply: Any? = NONE
        engine.dartExecutor.dart.send(METHODS, MethodCall(method, arguments)) { reply = it }
        val end = System.currentTimeMillis() + timeoutMs
        // done() runs only once a reply is in, because the && stops at the first false.
        while ((reply === NONE || !done()) && System.currentTimeMillis() < end) {
            // Idling runs the work the plugin posted to the main thread; the sleep gives its
            // background threads time.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return reply
    }

    companion object {
        const val METHODS = "belteria.ticketing/ticketingMethods"
        const val EVENTS = "belteria.ticketing/ticketingEvents"
        /**
         * Compared by identity; a fresh Any can never equal a decoded reply.
         */
        val NONE = Any()
    }
}

@RunWith(RobolectricTestRunner::class)
class TicketPluginExample {
    /** The latest reply of each method and the latest event of each type, as {"type", "data"} text. */
    private val latest = HashMap<String, String>()

    @Test
    fun run() {
        val host = PluginHost()
        // The default path is resolved against the working directory.
        val calls = JSONArray(File(System.getProperty("calls") ?: "example/calls.json").readText())
        for (i in 0 until calls.length()) {
            val call = calls.getJSONObject(i)
            val method = call.getString("method")
            val arguments = call.opt("arguments")
            println("> $method ${arguments ?: ""}")
            // Only events after this index belong to this call; they are printed and recorded
            // below.
            val seen = host.events.size
            var count = seen
            var last = System.currentTimeMillis()
            val reply = try {
                // After the reply, waits until no event came for 0.3 s (2 s while none has come).
                host.call(method, codec(arguments), 30_000) {
                    // Each new event restarts the quiet timer.
                    if (host.events.size != count) { count = host.events.size; last = System.currentTimeMillis() }
                    // last is set before sending, so with no events the wait ends 2 s after the
                    // call was sent; after an event it ends once 300 ms pass without another.
                    System.currentTimeMillis() - last > if (count > seen) 300 else 2000
                }
            } catch (e: Exception) {
                "error: $e"
            }
            println("  reply: " + if (reply === PluginHost.NONE) "(none)" else reply)
            // Only JSON object replies are kept, so only these can be a later "ref".
            if (reply is String && reply.startsWith("{")) latest[method] = reply
            // A later event of the same type replaces the earlier one as the ref target.
            host.events.drop(seen).forEach { println("  event: $it"); latest[JSONObject(it).getString("type")] = it }
        }
    }

    /**
     * A calls-file value as Flutter's codec hands it over: Int within 32 bits, else Long. Two objects
     * stand for other values: {"base64": "..."} for a byte array, and {"ref": "<method or event type>",
     * "path": "key/0/key"} for a value out of the "data" of that method's latest reply or that type's
     * latest event (an object or array as JSON text, as the app would send it; with "number": true,
     * a text read as a number).
     */
    private fun codec(value: Any?): Any? = when (value) {
        // JSON null becomes null, as a Dart null arrives.
        JSONObject.NULL -> null
        is Long -> if (value.toInt().toLong() == value) value.toInt() else value
        is JSONArray -> (0 until value.length()).map { codec(value.get(it)) }
        is JSONObject -> when {
            // A byte array arrives on the Dart side as a Uint8List.
            value.has("base64") -> Base64.getDecoder().decode(value.getString("base64"))
            // Example: {"ref": "login", "path": "items/0/id"} reads data.items[0].id. An empty
            // path gives the whole "data", and a ref not seen yet fails the run.
            value.has("ref") -> codec(value.optString("path").split('/').filter { it.isNotEmpty() }
                .fold(JSONObject(latest[value.getString("ref")] ?: error("no ${value.getString("ref")} yet")).get("data")) { node, key -> step(node, key) }
                .let { if (it is JSONObject || it is JSONArray) it.toString() else if (value.optBoolean("number")) "$it".toLong() else it })
            else -> value.keys().asSequence().associateWith { codec(value.get(it)) }
        }
        else -> value
    }

    /**
     * Text nodes are parsed as JSON first, so a path can go into data that holds JSON text; array
     * keys must be integers.
     */
    private fun step(node: Any, key: String): Any = when (node) {
        is String -> step(JSONTokener(node).nextValue(), key)
        is JSONArray -> node.get(key.toInt())
        else -> (node as JSONObject).get(key)
    }
}
