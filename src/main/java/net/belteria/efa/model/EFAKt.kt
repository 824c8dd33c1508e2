@file:JvmName("EFAKt")

package net.belteria.efa.model

import io.ktor.http.URLBuilder
import net.belteria.common.http.URLProtocol

/**
 * A trailing slash in efa.path would yield a double slash before requestName.
 */
fun URLBuilder.Companion.FromEfa(efa: EFA, requestName: String): URLBuilder =
  URLBuilder(
    URLProtocol.createOrDefault(efa.protocol),
    efa.host,
    efa.port,
    user = efa.usename,
    password = efa.password,
    encodedPath = "${efa.path}/$requestName",
  )
