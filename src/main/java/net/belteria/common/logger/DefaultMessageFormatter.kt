/*
 * Builds each log line from the current ISO8601 timestamp, the level name, the bracketed logger
 * name, an optional tag and the message. A throwable's chain of messages can be added at the end.
 * The four overloads differ only in whether the tag and the throwable are included.
 */
package net.belteria.common.logger

import net.belteria.common.util.DateTime
import net.belteria.common.util.ISO8601Formatter

object DefaultMessageFormatter: Formatter {
    override fun formatMessage(level: LoggingLevel, loggerName: String, msg: () -> Any?): Any? {
        return "${ISO8601Formatter.format(DateTime())} ${level.name}: [$loggerName] ${msg.toStringSafe()}"
    }

    override fun formatMessage(level: LoggingLevel, loggerName: String, msg: () -> Any?, t: Throwable?): Any? {
        return "${ISO8601Formatter.format(DateTime())} ${level.name}: [$loggerName] ${msg.toStringSafe()}${throwableToString(t)}"
    }

    override fun formatMessage(level: LoggingLevel, loggerName: String, tag: String, msg: () -> Any?): Any? {
        return "${ISO8601Formatter.format(DateTime())} ${level.name}: [$loggerName] $tag ${msg.toStringSafe()}"
    }

    override fun formatMessage(level: LoggingLevel, loggerName: String, tag: String, msg: () -> Any?, t: Throwable?): Any? {
        return "${ISO8601Formatter.format(DateTime())} ${level.name}: [$loggerName] $tag ${msg.toStringSafe()}${throwableToString(t)}"
    }

    /**
     * Gives an empty string for null. Otherwise it starts with the throwable itself, so an error
     * "a" caused by "b" yields ", Caused by: 'a', Caused by: 'b'".
     */
    private fun throwableToString(t: Throwable?): String {
        if (t == null) {
            return ""
        }
        var cause: Throwable? = t
        var msg = ""
        // Also stops at an exception whose cause is itself.
        while (cause != null && cause.cause != cause) {
            msg += ", Caused by: '${cause.message}'"
            cause = cause.cause
        }
        return msg
    }
}
