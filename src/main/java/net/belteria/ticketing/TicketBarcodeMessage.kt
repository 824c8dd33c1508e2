package net.belteria.ticketing

import net.belteria.common.error.BelteriaError

/** Log message representing the QR code result in VRRTicketManager.getTicketBarcode. */
internal class TicketBarcodeMessage(
    private val response: Pair<String?, BelteriaError?>
) : Function0<Any?> {
    /**
     * Pair prints as "(code, error)", so whichever side is null shows as "null".
     */
    override fun invoke(): Any? = "QRCode : $response"
}
