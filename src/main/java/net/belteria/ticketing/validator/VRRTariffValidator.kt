package net.belteria.ticketing.validator

/**
 * Serves the VRR tariff with the same rules as [WTBTariffValidator].
 */
class VRRTariffValidator : WTBTariffValidator() {
    override val tariffKey: String = "VRR"
}
