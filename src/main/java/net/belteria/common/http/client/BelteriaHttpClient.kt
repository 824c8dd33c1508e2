/*
 * Declares the asynchronous HTTP client contract that callers code against: GET, POST, PATCH and
 * DELETE, each a suspend function returning a BelteriaHttpResponse. Every request carries a
 * response data type, headers, an optional BelteriaAuth and a content type, defaulting to STRING
 * and JSON. The host-based forms also take a protocol that defaults to HTTPS. The class holds no
 * state and requires no call order, leaving transport and URL assembly to subclasses.
 */
package net.belteria.common.http.client

import net.belteria.common.http.auth.BelteriaAuth
import net.belteria.common.http.data.BelteriaHttpResponse

/**
 * Every verb has two forms: one assembling the URL from host, protocol, path segments and query
 * parameters, and one taking a complete URL as given. Implementations report failures through the
 * returned BelteriaHttpResponse.
 */
abstract class BelteriaHttpClient {

    /**
     * Unlike the other host-based verbs, path comes second here, before responseDataType, so
     * positional callers cannot assume one argument order across all verbs; GET also takes no
     * body.
     */
    abstract suspend fun get(
        host: String,
        path: List<String> = emptyList(),
        responseDataType: BelteriaHttpResponseDataType = BelteriaHttpResponseDataType.STRING,
        httpProtocol: BelteriaHttpProtocol = BelteriaHttpProtocol.HTTPS,
        queryParameters: Map<String, String> = mapOf(),
        headers: Map<String, String> = mapOf(),
        auth: BelteriaAuth? = null,
        contentType: BelteriaHttpContentType = BelteriaHttpContentType.JSON
    ): BelteriaHttpResponse

    /**
     * Passes fullUrl as the whole target, and there is no protocol or queryParameters argument, so
     * any query string must already be part of the URL.
     */
    abstract suspend fun get(
        fullUrl: String,
        responseDataType: BelteriaHttpResponseDataType = BelteriaHttpResponseDataType.STRING,
        headers: Map<String, String> = mapOf(),
        auth: BelteriaAuth? = null,
        contentType: BelteriaHttpContentType = BelteriaHttpContentType.JSON
    ): BelteriaHttpResponse

    /**
     * The body is a nullable Any, so its serialization rests with the implementation, guided by
     * contentType; in this signature path follows httpProtocol.
     */
    abstract suspend fun post(
        host: String,
        body: Any?,
        responseDataType: BelteriaHttpResponseDataType = BelteriaHttpResponseDataType.STRING,
        httpProtocol: BelteriaHttpProtocol = BelteriaHttpProtocol.HTTPS,
        path: List<String> = emptyList(),
        queryParameters: Map<String, String> = mapOf(),
        headers: Map<String, String> = mapOf(),
        auth: BelteriaAuth? = null,
        contentType: BelteriaHttpContentType = BelteriaHttpContentType.JSON
    ): BelteriaHttpResponse

    /**
     * Same as the host-based post, except that the caller supplies scheme, host, path and query
     * together in fullUrl.
     */
    abstract suspend fun post(
        fullUrl: String,
        body: Any?,
        responseDataType: BelteriaHttpResponseDataType = BelteriaHttpResponseDataType.STRING,
        headers: Map<String, String> = mapOf(),
        auth: BelteriaAuth? = null,
        contentType: BelteriaHttpContentType = BelteriaHttpContentType.JSON
    ): BelteriaHttpResponse

    /**
     * Matches post's parameter order and defaults exactly, so switching a call between post and
     * patch needs only the name change.
     */
    abstract suspend fun patch(
        host: String,
        body: Any?,
        responseDataType: BelteriaHttpResponseDataType = BelteriaHttpResponseDataType.STRING,
        httpProtocol: BelteriaHttpProtocol = BelteriaHttpProtocol.HTTPS,
        path: List<String> = emptyList(),
        queryParameters: Map<String, String> = mapOf(),
        headers: Map<String, String> = mapOf(),
        auth: BelteriaAuth? = null,
        contentType: BelteriaHttpContentType = BelteriaHttpContentType.JSON
    ): BelteriaHttpResponse

    abstract suspend fun patch(
        fullUrl: String,
        body: Any?,
        responseDataType: BelteriaHttpResponseDataType = BelteriaHttpResponseDataType.STRING,
        headers: Map<String, String> = mapOf(),
        auth: BelteriaAuth? = null,
        contentType: BelteriaHttpContentType = BelteriaHttpContentType.JSON
    ): BelteriaHttpResponse

    /**
     * DELETE requires a body argument here, though it may be passed as null.
     */
    abstract suspend fun delete(
        host: String,
        body: Any?,
        responseDataType: BelteriaHttpResponseDataType = BelteriaHttpResponseDataType.STRING,
        httpProtocol: BelteriaHttpProtocol = BelteriaHttpProtocol.HTTPS,
        path: List<String> = emptyList(),
        queryParameters: Map<String, String> = mapOf(),
        headers: Map<String, String> = mapOf(),
        auth: BelteriaAuth? = null,
        contentType: BelteriaHttpContentType = BelteriaHttpContentType.JSON
    ): BelteriaHttpResponse

    abstract suspend fun delete(
        fullUrl: String,
        body: Any?,
        responseDataType: BelteriaHttpResponseDataType = BelteriaHttpResponseDataType.STRING,
        headers: Map<String, String> = mapOf(),
        auth: BelteriaAuth? = null,
        contentType: BelteriaHttpContentType = BelteriaHttpContentType.JSON
    ): BelteriaHttpResponse
}
