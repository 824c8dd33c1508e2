/*
 * Logger drops each message below the configured level, picks the formatter overload that matches
 * which of tag and throwable are given, and hands the formatted result to the configured appender.
 * Configuration's level, formatter and appender are read on every call, so a change there takes
 * effect for loggers that already exist. Logging.logger builds a new Logger on each call and
 * caches nothing.
 */
package net.belteria.common.logger

/**
 * A named logger. A message below Configuration.logLevel is neither formatted nor appended, so its
 * lambda never runs.
 */
class Logger(val name: String) {
    /**
     * Compares by enum order: with logLevel INFO, DEBUG and TRACE are off and INFO and ERROR are
     * on.
     */
    fun isEnabled(level: LoggingLevel): Boolean = level >= Configuration.logLevel

    fun trace(msg: () -> Any?) = log(LoggingLevel.TRACE, null, null, msg)
    fun trace(tag: String, msg: () -> Any?) = log(LoggingLevel.TRACE, tag, null, msg)
    fun trace(t: Throwable?, msg: () -> Any?) = log(LoggingLevel.TRACE, null, t, msg)

    fun debug(msg: () -> Any?) = log(LoggingLevel.DEBUG, null, null, msg)
    fun debug(tag: String, msg: () -> Any?) = log(LoggingLevel.DEBUG, tag, null, msg)
    fun debug(t: Throwable?, msg: () -> Any?) = log(LoggingLevel.DEBUG, null, t, msg)

    fun info(msg: () -> Any?) = log(LoggingLevel.INFO, null, null, msg)
    fun info(tag: String, msg: () -> Any?) = log(LoggingLevel.INFO, tag, null, msg)
    fun info(t: Throwable?, msg: () -> Any?) = log(LoggingLevel.INFO, null, t, msg)

    fun error(msg: () -> Any?) = log(LoggingLevel.ERROR, null, null, msg)
    fun error(tag: String, msg: () -> Any?) = log(LoggingLevel.ERROR, tag, null, msg)
    fun error(t: Throwable?, msg: () -> Any?) = log(LoggingLevel.ERROR, null, t, msg)

    private fun log(level: LoggingLevel, tag: String?, t: Throwable?, msg: () -> Any?) {
        if (!isEnabled(level)) return
        val formatter = Configuration.formatter
        // Four overloads cover the four combinations of null tag and null throwable; for example,
        // error(t) with no tag takes the second branch.
        val message = when {
            tag == null && t == null -> formatter.formatMessage(level, name, msg)
            tag == null -> formatter.formatMessage(level, name, msg, t)
            t == null -> formatter.formatMessage(level, name, tag, msg)
            else -> formatter.formatMessage(level, name, tag, msg, t)
        }
        Configuration.appender.append(level, message)
    }
}

object Logging {
    fun logger(name: String): Logger = Logger(name)
}
