/*
 * Stores a Coordinate as a plain list of two numbers, latitude first and longitude second, and
 * rebuilds it from that same order.
 */
package net.belteria.common.geo

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object CoordinateSerializer: KSerializer<Coordinate> {

    internal val doubleListSerializer: KSerializer<List<Double>> = ListSerializer(Double.serializer())

    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("net.belteria.common.geo.Coordinate") {
            element("list", doubleListSerializer.descriptor)
        }

    /**
     * Latitude comes first here, the reverse of the x-then-y order used for Coordinate2d.
     */
    override fun serialize(encoder: Encoder, value: Coordinate) =
        doubleListSerializer.serialize(encoder, listOf(value.lat, value.lon))

    override fun deserialize(decoder: Decoder): Coordinate {
        val list = doubleListSerializer.deserialize(decoder)
        // Fewer than two numbers throw IndexOutOfBoundsException, and any further numbers are
        // dropped.
        return Coordinate(list[0], list[1])
    }
}
