/*
 * Encodes the payload as a JSON string with payloadSerializer and leaves out properties still at
 * their defaults. A null payload sends no body.
 */
package net.belteria.common.http.request

import kotlinx.serialization.json.Json

abstract class JsonDeleteHttpRequest<PayloadType, ResponseType: Any?>(payload: PayloadType): DeleteHttpRequest<PayloadType, ResponseType>(payload) {

    override fun generateBody(): Any? {
        if(payload == null) return null
        return payloadSerializer?.let {
            val json = Json { encodeDefaults = false }
            json.encodeToString(it, payload)
        }
    }
}
