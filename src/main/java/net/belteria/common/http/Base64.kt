/*
 * Encodes a string's UTF-8 bytes as standard Base64 and decodes Base64 back into UTF-8 text.
 */
package net.belteria.common.http

object Base64 {
    fun encode(string: String): String {
        return base64Encode(string)
    }

    fun decode(string: String): String {
        return base64Decode(string)
    }
}

fun base64Decode(string: String): String {
    // Malformed Base64 makes the JDK decoder throw IllegalArgumentException.
    return String(
            java.util.Base64.getDecoder().decode(string),
            Charsets.UTF_8
    )
}

fun base64Encode(string: String): String {
    return java.util.Base64.getEncoder().encodeToString(string.encodeToByteArray())
}
