/*
 * Codes 2000 to 2006, carried as the plain Int code of a TicketingError.
 */
package net.belteria.ticketing.error

enum class TicketingErrorCodes(val code: Int) {
    InternalError(2000),
    NotValidTariff(2001),
    NotDirectlyPurchasableProduct(2002),
    NotMatchingProduct(2003),
    ProductNotPurchasable(2004),
    NotEnoughCredit(2005),
    NotValidCombination(2006)
}
