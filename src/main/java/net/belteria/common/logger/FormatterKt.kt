package net.belteria.common.logger

/**
 * Only Exception is caught; an Error still propagates, and a null result prints as "null".
 */
fun (() -> Any?).toStringSafe(): String {
    return try {
        this.invoke().toString()
    } catch (e: Exception) {
        "Log message invocation failed: $e"
    }
}
