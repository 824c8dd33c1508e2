package net.belteria.ticketing.provider.offline

/**
 * Stores ticket barcodes on the device, keyed by purchase id.
 */
interface BarcodeOfflineProvider {

    /*** empty when no barcode is stored for the purchase */
    fun getBarcode(purchaseId: String): String

    fun putBarcode(purchaseId: String, barcode: String)

    fun deleteBarcode(purchaseId: String)

    fun clearBarcodes()
}
