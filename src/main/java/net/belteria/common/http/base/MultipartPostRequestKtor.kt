package net.belteria.common.http.base

import io.ktor.client.request.forms.MultiPartFormDataContent

/**
 * A POST request whose body is multipart form data, made from [payload] by [generateBody].
 */
abstract class MultipartPostRequestKtor<PayloadType, ResponseType>(payload: PayloadType) :
    PostRequest<PayloadType, ResponseType>(payload) {
    /**
     * Replaces PostRequest's JSON body; the multipart content carries its own content type with
     * boundary.
     */
    abstract override fun generateBody(): MultiPartFormDataContent
}
