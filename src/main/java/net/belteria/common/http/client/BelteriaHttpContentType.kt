package net.belteria.common.http.client

/**
 * Body type that KtorHttpClient names in the Content-Type header.
 */
enum class BelteriaHttpContentType {
    /**
     * Each value names one body format; there is no plain text or form type.
     */
    JSON, XML
}
