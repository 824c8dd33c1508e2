package net.belteria.common.http.client

/**
 * STRING gives a StringBelteriaHttpResponse, BYTE_ARRAY a ByteArrayBelteriaHttpResponse.
 */
enum class BelteriaHttpResponseDataType {
    /**
     * Chooses whether the body is kept as text or as raw bytes.
     */
    STRING, BYTE_ARRAY
}
