package net.belteria.common.logger

/**
 * Ordered from the most to the least verbose; a logger prints a message at or above Configuration.logLevel.
 */
enum class LoggingLevel {
    /**
     * Declaration order is the ordering isEnabled compares, so inserting a level shifts every
     * threshold.
     */
    TRACE,
    DEBUG,
    INFO,
    ERROR
}
