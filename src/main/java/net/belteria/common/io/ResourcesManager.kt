package net.belteria.common.io

import net.belteria.common.logger.Logger
import net.belteria.common.logger.Logging

private val logger: Logger = Logging.logger("ResourcesManager")

/**
 * returns how many substring are found in the start String.
 */
fun String.countSubstring(sub: String): Int {
    // Counts non-overlapping matches: "abab" splits on "b" into three parts, giving 2.
    return this.split(sub).size - 1
}
