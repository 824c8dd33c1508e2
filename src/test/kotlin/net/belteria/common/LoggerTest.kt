package net.belteria.common

import net.belteria.common.logger.Appender
import net.belteria.common.logger.Configuration
import net.belteria.common.logger.Logging
import net.belteria.common.logger.LoggingLevel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LoggerTest {
    private val lines = mutableListOf<String>()
    private val oldAppender = Configuration.appender
    private val oldLevel = Configuration.logLevel

    @After
    fun restore() {
        Configuration.appender = oldAppender
        Configuration.logLevel = oldLevel
    }

    @Test
    fun printsAtOrAboveItsLevelOnly() {
        Configuration.appender = object : Appender {
            override fun append(level: LoggingLevel, message: Any?) {
                lines += message.toString()
            }
        }
        Configuration.logLevel = LoggingLevel.INFO
        val logger = Logging.logger("Shop")
        var evaluated = false
        logger.debug { evaluated = true; "hidden" }
        logger.info("Cart") { "two items" }
        logger.error(IllegalStateException("outer", RuntimeException("inner"))) { "failed" }

        assertFalse(evaluated)
        assertEquals(2, lines.size)
        assertTrue(lines[0], lines[0].endsWith("INFO: [Shop] Cart two items"))
        assertTrue(lines[1], lines[1].endsWith("ERROR: [Shop] failed, Caused by: 'outer', Caused by: 'inner'"))
    }
}
