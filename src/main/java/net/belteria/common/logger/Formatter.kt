/*
 * Logger hands a level, its name, an optional tag and throwable and a message lambda to one of
 * these overloads and appends what it returns.
 */
package net.belteria.common.logger

interface Formatter {
    fun formatMessage(level: LoggingLevel, loggerName: String, msg: () -> Any?): Any?
    fun formatMessage(level: LoggingLevel, loggerName: String, msg: () -> Any?, t: Throwable?): Any?
    fun formatMessage(level: LoggingLevel, loggerName: String, tag: String, msg: () -> Any?): Any?
    fun formatMessage(level: LoggingLevel, loggerName: String, tag: String, msg: () -> Any?, t: Throwable?): Any?
}

/**
 * Only Exception is caught, so an Error from the lambda still propagates.
 */
fun (() -> Any?).toStringSafe(): String {
    return try {
        this.invoke().toString()
    } catch (e: Exception) {
        "Log message invocation failed: $e"
    }
}
