/*
 * Serializable abstract base whose subclasses must supply efaId plus nullable name and description
 * texts.
 */
package net.belteria.ticketing.blueprint

import kotlinx.serialization.Serializable

@Serializable
abstract class ProductBlueprint {
    abstract var description: String?
    abstract var efaId: String
    abstract var name: String?
    abstract var shortDescription: String?
}
