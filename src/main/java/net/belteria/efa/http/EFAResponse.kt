package net.belteria.efa.http

/**
 * The parts every EFA response shares, whatever its request.
 */
interface EFAResponse {
    /**
     * Null when the response carries no error.
     */
    val error: EFAError?
    val serverInfo: EFAServerInfo?
    val systemMessages: List<EFASystemMessage>
    val version: String
}
