package net.belteria.common.http

import io.ktor.http.formUrlEncode

/**
 * URLs are built with Ktor's builder: `URLBuilder(protocol, host, port, user, password, encodedPath)`,
 * `parameters.append(name, value)`, and `buildString()` for the URL text.
 */
typealias URLBuilder = io.ktor.http.URLBuilder

/**
 * `URLProtocol.createOrDefault(name)` gives HTTP, HTTPS, WS, WSS or SOCKS by name.
 */
typealias URLProtocol = io.ktor.http.URLProtocol

/**
 * Ktor's parameter builder. When empty, toString(withQuestionMark) gives "" or "?".
 */
typealias ParametersBuilder = io.ktor.http.ParametersBuilder

/**
 * The parameters form-URL-encoded, such as `a=1&b=x%26y`; with [withQuestionMark] led by "?" for
 * a query, without it as a form body.
 */
fun ParametersBuilder.toString(withQuestionMark: Boolean): String =
    (if (withQuestionMark) "?" else "") + build().formUrlEncode()
