package net.belteria.common.http

import net.belteria.common.util.concurrent.runBlocking

/**
 * Sync calls block the current thread until the request completes; async calls suspend instead.
 */
class HTTPClient {

    @Throws(InterruptedException::class)
    fun runSync(request: HTTPRequest): HTTPResponse {
        return runBlocking { httpRequestAsync(request) }
    }

    @Throws(InterruptedException::class)
    fun getSync(url: String): HTTPResponse {
        return runSync(HTTPRequest(url))
    }

    suspend fun runAsync(request: HTTPRequest): HTTPResponse {
        return httpRequestAsync(request)
    }

    suspend fun getAsync(url: String): HTTPResponse {
        return runAsync(HTTPRequest(url))
    }
}
