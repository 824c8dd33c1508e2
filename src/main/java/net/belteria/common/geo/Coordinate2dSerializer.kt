/*
 * Encodes a Coordinate2d as a plain list of two numbers, x first and then y, and reads it back in
 * the same order, so x and y keep their meaning with no swap.
 */
package net.belteria.common.geo

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object Coordinate2dSerializer: KSerializer<Coordinate2d> {

    internal val doubleListSerializer: KSerializer<List<Double>> = ListSerializer(Double.serializer())

    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("net.belteria.common.geo.Coordinate2d") {
            element("list", doubleListSerializer.descriptor)
        }

    override fun serialize(encoder: Encoder, value: Coordinate2d) =
        doubleListSerializer.serialize(encoder, listOf(value.x, value.y))

    override fun deserialize(decoder: Decoder): Coordinate2d {
        val list = doubleListSerializer.deserialize(decoder)
        // A list shorter than two numbers throws IndexOutOfBoundsException, and any extra numbers
        // are ignored.
        return Coordinate2d(list[0], list[1])
    }
}
