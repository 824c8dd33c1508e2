/*
 * Holds process-wide logging settings (minimum level, appender and formatter), each in an
 * AtomicReference so that a change made on one thread is seen by all threads. The defaults are
 * INFO, console output and the default formatter.
 */
package net.belteria.common.logger

import java.util.concurrent.atomic.AtomicReference

object Configuration {
    private val atomicLogLevel = AtomicReference(LoggingLevel.INFO)
    private val atomicAppender:AtomicReference<Appender> = AtomicReference(ConsoleOutputAppender)
    private val atomicFormatter:AtomicReference<Formatter> = AtomicReference(DefaultMessageFormatter)

    var logLevel: LoggingLevel
        get() = atomicLogLevel.get()
        set(logLevel) = atomicLogLevel.set(logLevel)

    var appender: Appender
        get() = atomicAppender.get()
        set(appender) = atomicAppender.set(appender)

    var formatter: Formatter
        get() = atomicFormatter.get()
        set(formatter) = atomicFormatter.set(formatter)
}
