package net.belteria.common.http.base

import io.ktor.content.TextContent
import io.ktor.http.ContentType
import kotlinx.serialization.KSerializer
import net.belteria.common.http.HTTPMethod
import net.belteria.common.util.jsonNonstrict

/**
 * A POST request; by default it sends [payload] as JSON, written with [payloadSerializer].
 */
abstract class PostRequest<PayloadType, ResponseType>(val payload: PayloadType) : Request<ResponseType>() {
    override val method = HTTPMethod.POST
    abstract override val payloadSerializer: KSerializer<PayloadType>

    /**
     * Non-strict Json also writes NaN and Infinity; the TextContent sets the application/json
     * content type.
     */
    override fun generateBody(): Any? =
        TextContent(jsonNonstrict.encodeToString(payloadSerializer, payload), ContentType.Application.Json)
}
