package net.belteria.common.http.request

/**
 * How BelteriaHttpRequest turns the response text into its result.
 */
enum class BelteriaHttpRequestResponseParsingType {
    /**
     * The single mode: the response text is decoded as JSON with kotlinx serialization.
     */
    SERIALIZABLE_JSON
}
