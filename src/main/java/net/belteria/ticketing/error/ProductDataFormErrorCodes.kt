/*
 * Codes 3000 to 3007, kept apart from the 2000 range of ticketing errors.
 */
package net.belteria.ticketing.error

enum class ProductDataFormErrorCodes(val code: Int) {
    NotValidTariff(3000),
    NotValidEfaId(3001),
    NoMatchingProduct(3002),
    EmptyAreaNumber(3003),
    UseQuotaIsLessThanOne(3004),
    EmptyValidFromDate(3005),
    EmptyPriceLevel(3006),
    EmptyRelationArea(3007)
}
