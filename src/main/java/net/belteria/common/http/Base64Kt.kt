@file:JvmName("Base64Kt")

package net.belteria.common.http

/**
 * Throws IllegalArgumentException on input that is not valid standard Base64; bytes that are not
 * valid UTF-8 become replacement characters.
 */
fun base64Decode(string: String): String {
    return String(
            java.util.Base64.getDecoder().decode(string),
            Charsets.UTF_8
    )
}

fun base64Encode(string: String): String {
    return java.util.Base64.getEncoder().encodeToString(string.encodeToByteArray())
}
