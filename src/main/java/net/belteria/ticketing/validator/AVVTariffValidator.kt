package net.belteria.ticketing.validator

/**
 * Serves the AVV tariff with the same rules as [WTBTariffValidator].
 */
class AVVTariffValidator : WTBTariffValidator() {
    override val tariffKey: String = "AVV"
}
