package net.belteria.ticketing.validator

/**
 * Serves the VRS tariff with the same rules as [WTBTariffValidator].
 */
class VRSTariffValidator : WTBTariffValidator() {
    override val tariffKey: String = "VRS"
}
