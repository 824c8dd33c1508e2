package net.belteria.ticketing.provider.network

import net.belteria.common.error.BelteriaError
import net.belteria.ticketing.Product
import net.belteria.ticketing.data.personalization.PersonalizationTicket
import net.belteria.ticketing.extension.toPersonalizationTicket
import net.belteria.ticketing.http.personalization.DeletePersonalizationTicketRequest
import net.belteria.ticketing.http.personalization.PersonalizationBackend
import net.belteria.ticketing.http.personalization.PersonalizationTicketsRequest
import net.belteria.ticketing.http.personalization.SavePersonalizationTicketRequest
import net.belteria.ticketing.http.personalization.UploadTicketEntitlementImageRequest

/**
 * Calls the personalization service at [personalizationBackend]'s URL. The user's saved tickets
 * are favourites when their usage is 0 and external products otherwise. A failed call comes back
 * as the error of the pair.
 */
class DefaultPersonalizationNetworkProvider(private val personalizationBackend: PersonalizationBackend) {

    suspend fun getFavouriteProducts(accessToken: String): Pair<List<PersonalizationTicket>?, BelteriaError?> =
        savedTickets(accessToken) { it.usage == 0 }

    suspend fun requestSavedExternalProducts(accessToken: String): Pair<List<PersonalizationTicket>?, BelteriaError?> =
        savedTickets(accessToken) { it.usage != 0 }

    suspend fun addFavouriteProduct(product: Product, userId: Long, accessToken: String): Pair<PersonalizationTicket?, BelteriaError?> =
        save(product.toPersonalizationTicket(userId, 0), accessToken)

    suspend fun saveExternalProduct(product: Product, userId: Long, accessToken: String): Pair<PersonalizationTicket?, BelteriaError?> =
        save(product.toPersonalizationTicket(userId, 1), accessToken)

    suspend fun removeFavouriteProduct(id: String, accessToken: String): Pair<String?, BelteriaError?> = delete(id, accessToken)

    suspend fun deleteExternalProduct(id: String, accessToken: String): Pair<String?, BelteriaError?> = delete(id, accessToken)

    /**
     * The ids the service gave the uploaded image; empty when the upload failed.
     */
    suspend fun uploadPermitImage(image: ByteArray, accessToken: String): List<Long> =
        UploadTicketEntitlementImageRequest(image).send(personalizationBackend.url, accessToken).first?.uploadId ?: emptyList()

    private suspend fun savedTickets(accessToken: String, filter: (PersonalizationTicket) -> Boolean): Pair<List<PersonalizationTicket>?, BelteriaError?> {
        val (data, error) = PersonalizationTicketsRequest().send(personalizationBackend.url, accessToken)
        return answer(data?.tickets?.filter(filter), error)
    }

    private suspend fun save(ticket: PersonalizationTicket, accessToken: String): Pair<PersonalizationTicket?, BelteriaError?> {
        val (data, error) = SavePersonalizationTicketRequest(ticket).send(personalizationBackend.url, accessToken)
        return answer(data, error)
    }

    private suspend fun delete(id: String, accessToken: String): Pair<String?, BelteriaError?> {
        val error = DeletePersonalizationTicketRequest(id).send(personalizationBackend.url, accessToken).second
        return if (error == null) Pair(id, null) else Pair(null, error)
    }
}
