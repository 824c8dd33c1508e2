package net.belteria.ticketing.validator

/**
 * Serves the NRW tariff with the same rules as [WTBTariffValidator].
 */
class NRWTariffValidator : WTBTariffValidator() {
    override val tariffKey: String = "NRW"
}
