package net.belteria.efa.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * A location's properties. The EFA sends a free set of keys: downloads and coordInfoDetails are
 * read into their classes, every other value is kept as text under its key (an object or list as
 * its JSON). The companion is the serializer, for JSON only.
 */
data class Properties(
    val values: Map<String, String> = emptyMap(),
    val downloads: List<Download> = emptyList(),
    val coordInfoDetails: CoordInfoDetails? = null
) {
    /**
     * Looks up only the free keys; downloads and coordInfoDetails are never found here.
     */
    operator fun get(key: String): String? = values[key]

    companion object : KSerializer<Properties> {
        private val downloadsSerializer = ListSerializer(Download.serializer())

        /**
         * Described as a plain JSON object because the key set is open.
         */
        override val descriptor: SerialDescriptor = JsonObject.serializer().descriptor

        override fun deserialize(decoder: Decoder): Properties {
            // Works only with JSON: the cast throws for any other format, and serialize does the
            // same.
            val input = decoder as JsonDecoder
            val obj = input.decodeJsonElement().jsonObject
            // A primitive gives its content, so a JSON null is kept as the text "null".
            return Properties(
                (obj - "downloads" - "coordInfoDetails").mapValues { (_, v) -> if (v is JsonPrimitive) v.content else v.toString() },
                obj["downloads"]?.let { input.json.decodeFromJsonElement(downloadsSerializer, it) } ?: emptyList(),
                obj["coordInfoDetails"]?.let { input.json.decodeFromJsonElement(CoordInfoDetails.serializer(), it) }
            )
        }

        override fun serialize(encoder: Encoder, value: Properties) {
            val output = encoder as JsonEncoder
            // Every value goes back as a JSON string, so {"a":1} is read as "1" and written as
            // {"a":"1"}.
            val obj = value.values.mapValues<String, String, JsonElement> { JsonPrimitive(it.value) }.toMutableMap()
            // An empty downloads list is left out rather than written as [].
            if (value.downloads.isNotEmpty()) obj["downloads"] = output.json.encodeToJsonElement(downloadsSerializer, value.downloads)
            value.coordInfoDetails?.let { obj["coordInfoDetails"] = output.json.encodeToJsonElement(CoordInfoDetails.serializer(), it) }
            output.encodeJsonElement(JsonObject(obj))
        }
    }
}
