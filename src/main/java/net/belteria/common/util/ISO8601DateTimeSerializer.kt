/*
 * Lets kotlinx.serialization write a DateTime as an ISO 8601 string and read it back, using
 * ISO8601Formatter in both directions on top of the built-in String serializer.
 */
package net.belteria.common.util

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object ISO8601DateTimeSerializer : KSerializer<DateTime> {
    override val descriptor: SerialDescriptor =
            PrimitiveSerialDescriptor("ISO8601DateTimeSerializer", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: DateTime) =
        String.serializer().serialize(encoder, ISO8601Formatter.format(value))

    override fun deserialize(decoder: Decoder): DateTime {
        val string = String.serializer().deserialize(decoder)
        // A null result from ISO8601Formatter.parse means the text could not be read, so decoding
        // fails with an IllegalArgumentException that quotes the input.
        return ISO8601Formatter.parse(string) ?: throw IllegalArgumentException("Could not parse \"$string\"")
    }
}
