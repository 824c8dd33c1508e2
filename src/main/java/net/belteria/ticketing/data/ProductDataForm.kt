/*
 * Declares the fields that every concrete product form must supply, and leaves the conversion of
 * those fields to JSON to each subclass through toJson.
 */
package net.belteria.ticketing.data

import kotlinx.serialization.Serializable

@Serializable
abstract class ProductDataForm {
    abstract val efaId: String
    abstract val productNumber: String
    abstract val tariff: String
    abstract val areaNumber: String
    abstract val zones: List<String>
    /**
     * The origin zone, origin stop, target zone and destination stop are nullable, so a form may
     * leave either end of a trip unset.
     */
    abstract val originZone: String?
    abstract val originStop: TicketStop?
    abstract val validFrom: String
    abstract val passengerCount: Int
    abstract val eavCode: String
    abstract val priceLevel: String
    abstract val targetZone: String?
    abstract val destinationStop: TicketStop?
    abstract val price: Double
    abstract val useQuota: Int
    abstract val relationKeys: List<RelationKey>

    /**
     * Abstract, so every subclass must define its own JSON encoding.
     */
    abstract fun toJson(): String
}
