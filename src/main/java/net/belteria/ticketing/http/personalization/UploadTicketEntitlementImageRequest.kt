/*
 * Uploads raw image bytes as a multipart form and decodes the reply into a list of ids. The byte
 * payload goes to the base class, generateBody wraps it in one "Files" part, and
 * ResponseSerializer maps the bare JSON array body onto Response, which would otherwise expect an
 * object with an uploadId field.
 */
package net.belteria.ticketing.http.personalization

import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.utils.io.core.buildPacket
import io.ktor.utils.io.core.writeFully

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ByteArraySerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

import net.belteria.common.http.base.MultipartPostRequestKtor
import net.belteria.common.http.base.ResponseError
import net.belteria.common.http.base.KtorResponse

class UploadTicketEntitlementImageRequest(payload: ByteArray) : MultipartPostRequestKtor<ByteArray, UploadTicketEntitlementImageRequest.Response>(
    payload = payload
) {
    override val logTag = "UploadTicketEntitlementImageRequest"
    override val endPoint = "TicketEntitlement"
    override val payloadSerializer get() = ByteArraySerializer()
    override val responseSerializer get() = Response.serializer()

    override fun generateBody() = MultiPartFormDataContent(
        formData {
            appendInput("Files", Headers.build {
                // The filename is fixed, so each upload carries the same Content-Disposition
                // whatever image the bytes hold.
                append(HttpHeaders.ContentDisposition, "filename=testt.png")
            }) {
                // Throws NullPointerException if the stored payload is null; the constructor here
                // always passes a non-null array.
                buildPacket { writeFully(payload!!) }
            }
        }
    )

    @Serializable(with = ResponseSerializer::class)
    data class Response(
        val uploadId: List<Long>
    ) : KtorResponse {
        override var error: ResponseError? = null
    }

    // The response body is a plain JSON list of upload ids.
    object ResponseSerializer : KSerializer<Response> {

        private val delegateSerializer = ListSerializer(Long.serializer())

        /**
         * Named as a class, while serialize and deserialize both read and write a plain list.
         */
        override val descriptor: SerialDescriptor = buildClassSerialDescriptor("TicketEntitlementResultList")

        override fun serialize(encoder: Encoder, value: Response) {
            delegateSerializer.serialize(encoder, value.uploadId)
        }

        override fun deserialize(decoder: Decoder): Response {
            // Example: the body [12, 15] yields Response(uploadId = [12, 15]); error stays null
            // because this serializer never sets it.
            val uploadId = delegateSerializer.deserialize(decoder)

            return Response(
                uploadId = uploadId
            )
        }
    }
}
