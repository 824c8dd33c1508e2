package net.belteria.common.util

/**
 * UUID
 *
 * Generation of RFC 4122-compliant UUID version 4 identifiers.
 */
class UUID {
    companion object {
        /**
         * Generate a version 4 UUID.
         *
         * @return string represents an UUID.
         */
        fun random(): String {
            // Delegates to the platform's uuidGenerateRandom.
            return uuidGenerateRandom()
        }
    }
}

/**
 * Canonical form: 36 characters, hex digits in 8-4-4-4-12 groups separated by hyphens.
 */
fun uuidGenerateRandom(): String = java.util.UUID.randomUUID().toString()
