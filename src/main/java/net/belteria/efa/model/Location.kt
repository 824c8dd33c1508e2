/*
 * Location models one EFA place, such as a stop, address or point of interest, as a mutable
 * serializable data class. It serves as an ODV by returning its type and id from queryType and
 * queryId, and can be turned to JSON and back through the shared common parser.
 */
package net.belteria.efa.model

import kotlinx.serialization.Serializable
import net.belteria.common.geo.Coordinate
import net.belteria.common.geo.CoordinateSerializer
import net.belteria.common.util.DateTime
import net.belteria.common.util.ISO8601DateTimeSerializer
import net.belteria.common.util.jsonCommonParser as json
import net.belteria.efa.http.ODV

/**
 * Every property has a default, so the serializer can build a Location from JSON that omits
 * fields.
 */
@Serializable
data class Location private constructor(
    var id: String = "",
    var type: String = "",
    var name: String = "",
    @Serializable(with = CoordinateSerializer::class)
    var coord: Coordinate? = null,
    var disassembledName: String = "",
    var isBest: Boolean = false,
    var matchQuality: Int = 0,
    var parent: Location? = null,
    var streetName: String = "",
    var buildingName: String = "",
    @Serializable(with = Properties.Companion::class)
    var properties: Properties? = null,
    var isGlobalId: Boolean = true,
    @Serializable(with = ISO8601DateTimeSerializer::class)
    var departureTimeEstimated: DateTime? = null,
    @Serializable(with = ISO8601DateTimeSerializer::class)
    var departureTimePlanned: DateTime? = null,
    @Serializable(with = ISO8601DateTimeSerializer::class)
    var arrivalTimeEstimated: DateTime? = null,
    @Serializable(with = ISO8601DateTimeSerializer::class)
    var arrivalTimePlanned: DateTime? = null,
): ODV {

    /**
     * Null id or name becomes "". For example, Location("x", null) gives id "x", name "" and type
     * "any".
     */
    constructor(id: String?, name: String?, type: String = Type.ANY.efaValue) : this() {
        this.id = id ?: ""
        this.type = type
        this.name = name ?: ""
    }

    fun toJson(): String {
        return json.encodeToString(serializer(), this)
    }

    override fun queryType(): String = type

    override fun queryId(): String = id

    /**
     * Shows only three fields, but the generated equals still compares every property.
     */
    override fun toString(): String = "Location(id=$id, name=$name, type=$type)"

    companion object {
        // Returns null when the string cannot be decoded.
        fun fromJson(str: String): Location? {
            // Catching Throwable turns any decode failure into null.
            return try {
                json.decodeFromString(serializer(), str)
            } catch (e: Throwable) {
                null
            }
        }
    }

    enum class Type {
        ADDRESS,
        ANY,
        AOI,
        CROSSING,
        COORD,
        GIS,
        LOCALITY,
        PLATFORM,
        POI,
        POIHIERARCHY,
        POSTCODE,
        SHARING,
        STOP,
        STREET,
        SUBURB,
        UNKNOWN;

        /**
         * For example, POIHIERARCHY gives "poihierarchy". toString returns the same text, so
         * string templates print the EFA value.
         */
        val efaValue: String
            get() = name.lowercase()

        override fun toString() = efaValue
    }
}
