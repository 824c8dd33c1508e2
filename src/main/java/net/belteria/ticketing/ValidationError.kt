/*
 * Defines serializable validation errors that carry a title and a description, with JSON
 * conversion through the shared ticketing parser.
 */
package net.belteria.ticketing

import kotlinx.serialization.Serializable

@Serializable
abstract class ValidationError {
    abstract val title: String
    abstract val description: String

    @Serializable
    class ProductIsCorrupted : ValidationError() {
        override val title: String = ""
        override val description: String = ""

        companion object {
            /**
             * Any failure during decoding, including malformed JSON, returns null instead of
             * throwing.
             */
            fun fromJson(str: String): ValidationError? = try {
                jsonTicketingParser.decodeFromString(serializer(), str)
            } catch (error: Throwable) {
                null
            }
        }
    }

    fun toJson(): String = jsonTicketingParser.encodeToString(serializer(), this)
}
