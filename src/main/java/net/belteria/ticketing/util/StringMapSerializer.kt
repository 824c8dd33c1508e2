package net.belteria.ticketing.util

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import net.belteria.ticketing.extension.toStringMap

/**
 * Reads a JSON object as a map of strings, taking numbers and booleans as their text; writes a
 * plain string map.
 */
object StringMapSerializer : KSerializer<Map<String, String>> {

    private val delegate = MapSerializer(String.serializer(), String.serializer())

    override val descriptor: SerialDescriptor = delegate.descriptor

    override fun serialize(encoder: Encoder, value: Map<String, String>) = delegate.serialize(encoder, value)

    override fun deserialize(decoder: Decoder): Map<String, String> =
        if (decoder is JsonDecoder) (decoder.decodeJsonElement() as JsonObject).toStringMap() else delegate.deserialize(decoder)
}
