package net.belteria.common.http.client

/**
 * Body type that KtorHttpClient names in the Content-Type header.
 */
enum class BelteriaHttpContentType {
    JSON, XML
}

enum class BelteriaHttpProtocol {
    HTTP, HTTPS
}

/**
 * STRING gives a StringBelteriaHttpResponse, BYTE_ARRAY a ByteArrayBelteriaHttpResponse.
 */
enum class BelteriaHttpResponseDataType {
    STRING, BYTE_ARRAY
}

enum class BelteriaHttpMethodType {
    GET, POST, DELETE, PATCH
}
