package net.belteria.common.error

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Base of every error the libraries hand to their callers; subclasses are serialized polymorphically.
 */
@Serializable
abstract class BelteriaError {
    /**
     * toJson writes only code and description, whatever other fields a subclass serializes.
     */
    abstract val code: Int
    abstract val description: String

    /**
     * The error as a JSON object text with its code and description.
     */
    fun toJson(): String =
        JsonObject(mapOf("code" to JsonPrimitive(code), "description" to JsonPrimitive(description))).toString()
}
