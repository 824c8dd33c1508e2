package net.belteria.ticketing

import net.belteria.common.logger.Logging

/**
 * There is one file-level logger tagged "TicketManager", shared by all code in this file.
 */
private val logger = Logging.logger("TicketManager")
