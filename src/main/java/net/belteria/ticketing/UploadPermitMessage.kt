package net.belteria.ticketing

/** Logger message representing the size of the image uploaded in VRRTicketManager.uploadPermit. */
internal class UploadPermitMessage(private val imageByteArray: ByteArray) : Function0<Any?> {
    /**
     * Only the byte count is logged, never the image content. A 2048-byte image logs
     * "imageByteArray: 2048".
     */
    override fun invoke(): Any? = "imageByteArray: ${imageByteArray.size}"
}
