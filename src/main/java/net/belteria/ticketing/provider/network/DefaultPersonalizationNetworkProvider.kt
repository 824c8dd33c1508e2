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
 * Collection names, used as the endpoint paths of the personalization service.
 */
private const val FAVOURITES = "Favourite"
private const val EXTERNAL_PRODUCTS = "ExternalProduct"

/**
 * Calls the personalization service at [personalizationBackend]'s URL, where the user's favourites
 * and external products are kept as tickets in two collections. A failed call comes back as the
 * error of the pair.
 */
class DefaultPersonalizationNetworkProvider(private val personalizationBackend: PersonalizationBackend) {

    suspend fun getFavouriteProducts(accessToken: String): Pair<List<PersonalizationTicket>?, BelteriaError?> =
        savedTickets(FAVOURITES, accessToken)

    suspend fun requestSavedExternalProducts(accessToken: String): Pair<List<PersonalizationTicket>?, BelteriaError?> =
        savedTickets(EXTERNAL_PRODUCTS, accessToken)

    /**
     * A favourite is saved with usage 0, so it names the product without any purchase data.
     */
    suspend fun addFavouriteProduct(product: Product, userId: Long, accessToken: String): Pair<PersonalizationTicket?, BelteriaError?> =
        save(FAVOURITES, product.toPersonalizationTicket(userId, 0), accessToken)

    /**
     * Saved with usage 1, where a favourite gets 0.
     */
    suspend fun saveExternalProduct(product: Product, userId: Long, accessToken: String): Pair<PersonalizationTicket?, BelteriaError?> =
        save(EXTERNAL_PRODUCTS, product.toPersonalizationTicket(userId, 1), accessToken)

    /**
     * On success both deletes return the id that was passed in, not one from the server.
     */
    suspend fun removeFavouriteProduct(id: String, accessToken: String): Pair<String?, BelteriaError?> = delete(FAVOURITES, id, accessToken)

    suspend fun deleteExternalProduct(id: String, accessToken: String): Pair<String?, BelteriaError?> = delete(EXTERNAL_PRODUCTS, id, accessToken)

    /**
     * The ids the service gave the uploaded image; empty when the upload failed.
     */
    suspend fun uploadPermitImage(image: ByteArray, accessToken: String): List<Long> =
        UploadTicketEntitlementImageRequest(image).send(personalizationBackend.url, accessToken).first?.uploadId ?: emptyList()

    private suspend fun savedTickets(collection: String, accessToken: String): Pair<List<PersonalizationTicket>?, BelteriaError?> {
        // Both collections are listed by the same request; only the name differs.
        val (data, error) = PersonalizationTicketsRequest(collection).send(personalizationBackend.url, accessToken)
        return answer(data?.tickets, error)
    }

    private suspend fun save(collection: String, ticket: PersonalizationTicket, accessToken: String): Pair<PersonalizationTicket?, BelteriaError?> {
        val (data, error) = SavePersonalizationTicketRequest(collection, ticket).send(personalizationBackend.url, accessToken)
        return answer(data, error)
    }

    /**
     * The id of the deleted ticket, or the error.
     */
    private suspend fun delete(collection: String, id: String, accessToken: String): Pair<String?, BelteriaError?> {
        // The response body is ignored; only whether an error came back decides the result.
        val error = DeletePersonalizationTicketRequest(collection, id).send(personalizationBackend.url, accessToken).second
        // On success the caller gets its own id back, e.g. "42" after deleting 42.
        return if (error == null) Pair(id, null) else Pair(null, error)
    }
}
