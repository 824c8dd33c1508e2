/*
 * Keeps the user's tickets in a list that is persisted as polymorphic JSON in
 * MultiplatformSettings under one key. The list is loaded in init, and every change ends in
 * saveList, which writes the whole list or removes the key when it is empty. Barcodes live in the
 * injected BarcodeOfflineProvider, so dropping or clearing tickets also deletes their barcodes
 * there. addNewTickets merges fresh tickets by type-specific identity rules, and
 * clearInvalidTickets filters by remaining quota or expiry.
 */
package net.belteria.ticketing.provider.offline

import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.ListSerializer
import net.belteria.common.util.DateTime
import net.belteria.common.util.ISO8601Formatter
import net.belteria.ticketing.jsonTicketingParser
import net.belteria.ticketing.data.shop.CreditMyTicket
import net.belteria.ticketing.data.shop.MyTicket
import net.belteria.ticketing.data.shop.PurchasedMyTicket
import net.belteria.ticketing.util.MultiplatformSettings

/**
 * Connect with offline data base
 */

class MyTicketOfflineProviderImpl(override val barcodeOfflineProvider: BarcodeOfflineProvider) : MyTicketOfflineProvider {

    private val myTicketOfflineListKey = "MyTicketOfflineListKey"

    override var myTicketsList : MutableList<MyTicket> = mutableListOf()

    private val multiplatformSettings = MultiplatformSettings()

    /**
     * A polymorphic serializer is used so that concrete subclasses such as CreditMyTicket and
     * PurchasedMyTicket come back with their own fields; nothing stored leaves the empty list.
     */
    init {
        multiplatformSettings.getString(myTicketOfflineListKey).let {
            if (it.isNotEmpty()) {
                myTicketsList = jsonTicketingParser.decodeFromString(ListSerializer(PolymorphicSerializer(MyTicket::class)), it) as MutableList<MyTicket>
            }
        }
    }

    override fun clearTickets() {
        // The key is removed, as saveList does for an empty list.
        myTicketsList = mutableListOf()
        multiplatformSettings.remove(myTicketOfflineListKey)
        // Clearing tickets also wipes every stored barcode, not only those that belonged to listed
        // tickets.
        barcodeOfflineProvider.clearBarcodes()
    }

    private fun saveList() {
        // A list that became empty removes the key, so no earlier contents are loaded again.
        if (myTicketsList.isEmpty()) {
            multiplatformSettings.remove(myTicketOfflineListKey)
            return
        }

        // Uses the same polymorphic list serializer as init, so the written and read formats
        // match.
        multiplatformSettings.setString(myTicketOfflineListKey, jsonTicketingParser.encodeToString(ListSerializer(PolymorphicSerializer(MyTicket::class)), myTicketsList))
    }

    /*** removes all invalid tickets out of local list */
    override fun clearInvalidTickets() {
        // A ticket is kept if it is a credit ticket with quota left, or if its validTo string is
        // non-empty and not yet passed. For example, a credit ticket with allowedQuota 5 and
        // usedQuota 5 falls through to the date check.
        val correctOfflineList = mutableListOf<MyTicket>()
        myTicketsList.forEach { ticket ->
            if (ticket is CreditMyTicket) {
                if (ticket.allowedQuota > ticket.usedQuota) {
                    correctOfflineList.add(ticket)
                    return@forEach
                }
            }
            if (ticket.validTo.isNotEmpty()) {
                val now = DateTime()
                // A validTo that does not parse falls back to a DateTime created after now, so the
                // comparison below keeps the ticket.
                val validTo = ISO8601Formatter.parse(ticket.validTo) ?: DateTime()
                if (now <= validTo) {
                    correctOfflineList.add(ticket)
                    return@forEach
                }
            }
            // Every dropped ticket has its barcode deleted by orderTicketId.
            barcodeOfflineProvider.deleteBarcode(ticket.orderTicketId)
        }
        myTicketsList = correctOfflineList
        saveList()
    }

    /*** adds new tickets to existing list -> check duplicated by purchased ticket id the put into local list */
    override fun addNewTickets(myTickets: List<MyTicket>) {
        if (myTickets.isEmpty()) return

        // This is the same list object as myTicketsList, so removals and additions change the
        // stored list directly. The copy on the next line is what the loop scans, so removing
        // entries does not disturb iteration, and incoming tickets are never compared with one
        // another.
        val correctOfflineList = myTicketsList
        val originCorrectOfflineList = myTicketsList.toMutableList()

        for (ticket in myTickets) {
            // check with offline list
            var foundSame = false
            for (offlineTicket in originCorrectOfflineList) {
                // Credit tickets match on orderTicketId. A differing number of purchasedMyTickets
                // replaces the stored entry, and an equal number keeps the stored entry and drops
                // the incoming one.
                if (ticket is CreditMyTicket && offlineTicket is CreditMyTicket) {
                    if (ticket.orderTicketId == offlineTicket.orderTicketId) {
                        if (ticket.purchasedMyTickets.size != offlineTicket.purchasedMyTickets.size) {
                            correctOfflineList.remove(offlineTicket)
                            foundSame = false
                        } else {
                            foundSame = true
                        }
                        break
                    } else {
                        continue
                    }
                } else if (ticket is PurchasedMyTicket && offlineTicket is PurchasedMyTicket) {
                    // If either ticket has this product type, the pair is compared only when both
                    // do, by ticketId and then tracking. The continue ensures such tickets are
                    // never matched by orderTicketDetailId.
                    if (ticket.productType == "CiBo" || offlineTicket.productType == "CiBo") {
                        if (ticket.productType == "CiBo" && offlineTicket.productType == "CiBo") {
                            if (ticket.ticketId == offlineTicket.ticketId) {
                                if (ticket.tracking != offlineTicket.tracking) {
                                    correctOfflineList.remove(offlineTicket)
                                    foundSame = false
                                } else {
                                    foundSame = true
                                }
                                break
                            }
                        }
                        continue
                    }

                    // Other purchased tickets match on orderTicketDetailId. The stored entry is
                    // replaced when the incoming ticket brings a barcode the stored one lacks, or
                    // when canceled or refunded changed, in which case the stored barcode is
                    // carried over if the incoming ticket has none.
                    if (ticket.orderTicketDetailId == offlineTicket.orderTicketDetailId) {
                        // check the same order and have barcode after refreshing
                        if (ticket.barcode.isNotEmpty() && offlineTicket.barcode.isEmpty()) {
                            correctOfflineList.remove(offlineTicket)
                            foundSame = false
                        } else if (ticket.canceled != offlineTicket.canceled || ticket.refunded != offlineTicket.refunded) {
                            if (ticket.barcode.isEmpty()) {
                                ticket.barcode = offlineTicket.barcode
                            }
                            correctOfflineList.remove(offlineTicket)
                            foundSame = false
                        } else {
                            foundSame = true
                        }
                        break
                    } else {
                        continue
                    }
                } else {
                    // A credit ticket and a purchased ticket never match, so a mixed pair is
                    // skipped.
                    continue
                }
            }
            // New and replacing tickets are appended, so a replaced ticket moves to the end of the
            // list.
            if (!foundSame) {
                correctOfflineList.add(ticket)
            }
        }
        // Reached only for non-empty input, because an empty list returned before any save.
        saveList()
    }
}
