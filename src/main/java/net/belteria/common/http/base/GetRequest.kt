package net.belteria.common.http.base

import net.belteria.common.http.HTTPMethod

/**
 * A GET request; it sends no body.
 */
abstract class GetRequest<ResponseType> : Request<ResponseType>() {
    /**
     * generateBody stays Request's null, so nothing is sent as a body.
     */
    override val method = HTTPMethod.GET
}
