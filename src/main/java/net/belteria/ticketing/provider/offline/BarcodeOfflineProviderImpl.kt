/*
 * Keeps a purchase-id-to-barcode map in memory and mirrors it as one JSON string in
 * MultiplatformSettings. The map is read once when the object is built, and each put or delete
 * rewrites the whole stored string through saveMap. Clearing the map removes the stored key
 * instead of storing an empty map.
 */
package net.belteria.ticketing.provider.offline

import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encodeToString
import net.belteria.ticketing.jsonTicketingParser
import net.belteria.ticketing.util.MultiplatformSettings

class BarcodeOfflineProviderImpl: BarcodeOfflineProvider {

    private val barcodeMapKey = "BarcodeMapKey"

    private val multiplatformSettings = MultiplatformSettings()

    /**
     * Read once at construction; an empty stored string starts an empty map, and later changes go
     * only to this map and saveMap.
     */
    private var barcodeMap: MutableMap<String, String> =
        multiplatformSettings.getString(barcodeMapKey).let {
            if (it.isNotEmpty()) {
                // The decoded map is cast to MutableMap so that putBarcode and deleteBarcode can
                // change it in place.
                jsonTicketingParser.decodeFromString(MapSerializer(String.serializer(), String.serializer()), it) as MutableMap<String, String>
            } else {
                mutableMapOf()
            }
        }

    private fun saveMap() {
        // An empty map removes the key, as clearBarcodes does, so no deleted barcode is loaded again.
        if (barcodeMap.isEmpty()) {
            multiplatformSettings.remove(barcodeMapKey)
            return
        }

        multiplatformSettings.setString(barcodeMapKey, jsonTicketingParser.encodeToString(barcodeMap))
    }

    override fun getBarcode(purchaseId: String) : String {
        // An unknown purchase id yields an empty string rather than null, so callers test for
        // emptiness.
        return barcodeMap[purchaseId].orEmpty()
    }

    override fun putBarcode(purchaseId: String, barcode: String) {
        barcodeMap.set(purchaseId, barcode)
        saveMap()
    }

    override fun deleteBarcode(purchaseId: String) {
        barcodeMap.remove(purchaseId)
        saveMap()
    }

    /**
     * This path skips saveMap and removes the key directly.
     */
    override fun clearBarcodes() {
        barcodeMap.clear()
        multiplatformSettings.remove(barcodeMapKey)
    }
}
