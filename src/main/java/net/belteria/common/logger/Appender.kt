package net.belteria.common.logger

/**
 * Where formatted log messages go.
 */
interface Appender {
    fun append(level: LoggingLevel, message: Any?)
}

/**
 * Prints errors to standard error and everything else to standard output.
 */
object ConsoleOutputAppender : Appender {
    override fun append(level: LoggingLevel, message: Any?) {
        // Only ERROR goes to standard error; TRACE to INFO share standard output.
        if (level == LoggingLevel.ERROR) System.err.println(message) else println(message)
    }
}
