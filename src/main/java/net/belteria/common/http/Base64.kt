package net.belteria.common.http

/**
 * Converts between text and Base64, treating text as UTF-8 bytes both ways.
 */
object Base64 {
    fun encode(string: String): String {
        return base64Encode(string)
    }

    fun decode(string: String): String {
        return base64Decode(string)
    }
}
