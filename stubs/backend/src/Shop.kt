/*
 * Stand-in for the ticket shop (a server these machines cannot reach). Orders are created from the
 * posted purchases and kept in memory per user; vouchers come from data/vouchers.json and are used
 * up in memory. The ShopBackend points at the stand-in's base URL. "token": the request needs
 * `Authorization: Bearer <token>`, else 401.
 *
 *   POST /Shop/CreateOrder  token; body {"Purchase": [Order...], "CommonOptions": [...], "Voucher": "<code or empty>"}
 *       200 {"Orders": [OrderResult...], "RedirectUrl": "", "Error": null}, one order per purchase,
 *           the barcode in Tickets[0].Details[0].QrCode, a posted RouteArea {"id", "name"} answered as
 *           {"ID", "Name"}; an open voucher takes its rest off the prices.
 *       400 no purchase or one without TicketId; 404 unknown voucher; 409 redeemed voucher.
 *   POST /Shop/ListOrders   token; body {"From", "To", "Index", "MaxNumber", "ListOrder"}
 *       200 {"Orders": [OrderResult...], "Error": null}: the user's orders booked From..To, ListOrder 0
 *           newest first, 1 oldest first, Index skipped, at most MaxNumber (<= 0: all); QrCode "".
 *   GET  /Shop/Voucher/{code}   200 the Voucher {"TotalPrice", "UsedPrice", "Redeemed", ..., "VoucherNumber"}; 404 unknown.
 *   GET  /Shop/Barcode/{id}     token; id of a stored ticket (or its detail): 200 {"ID": id, "QrCode": "..."};
 *       404 not one of the user's tickets; 409 canceled.
 *   POST /Shop/CreateOrderResult  token; body {"IsCanceled", "PaymentID", "TicketFormat", "TicketOderIDs": "id,id"}
 *       200 {"Orders": [OrderResult...], "Error": null}, the named orders, canceled when IsCanceled is
 *           "true" (their QrCode then ""); 400 no ids; 404 an id that is not the user's order.
 */
package stubs.backend

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class Shop(private val standIn: BackendStandIn) {
    private val orders = mutableMapOf<String, MutableList<JsonObject>>()
    private val vouchers by lazy {
        standIn.dataFile("vouchers.json").jsonArray.associateTo(mutableMapOf()) { it["VoucherNumber"]!!.stringOrNull!! to it.jsonObject }
    }

    fun register() {
        standIn.route("POST", "/Shop/CreateOrder") { call -> call.user?.let { createOrder(call, it) } ?: Reply.noToken }
        standIn.route("POST", "/Shop/ListOrders") { call -> call.user?.let { listOrders(call, it) } ?: Reply.noToken }
        standIn.route("GET", "/Shop/Voucher/{code}") { call ->
            vouchers[call.pathParameters["code"]]?.let { Reply.json(it) } ?: Reply.error(404, "unknown voucher")
        }
        standIn.route("GET", "/Shop/Barcode/{id}") { call -> call.user?.let { barcode(call, it) } ?: Reply.noToken }
        standIn.route("POST", "/Shop/CreateOrderResult") { call -> call.user?.let { createOrderResult(call, it) } ?: Reply.noToken }
    }

    private fun createOrder(call: Call, user: String): Reply {
        val body = call.json
        val purchases = body["Purchase"]?.jsonArray?.map { it.jsonObject }.orEmpty()
        if (purchases.isEmpty() || purchases.any { it.text("TicketId").isEmpty() }) {
            return Reply.error(400, "every purchase needs a TicketId")
        }
        val code = body["Voucher"]?.stringOrNull.orEmpty()
        val voucher = if (code.isEmpty()) null else vouchers[code] ?: return Reply.error(404, "unknown voucher $code")
        if (voucher?.get("Redeemed")?.jsonPrimitive?.content == "true") return Reply.error(409, "voucher $code is redeemed")

        var discount = voucher?.let { it.number("TotalPrice") - it.number("UsedPrice") } ?: 0.0
        val created = purchases.map { purchase ->
            val price = purchase.number("Price")
            val off = minOf(discount, price)
            discount -= off
            newOrder(purchase, Math.round((price - off) * 100) / 100.0)
        }
        voucher?.let {
            val used = Math.round((it.number("TotalPrice") - discount) * 100) / 100.0
            vouchers[code] = JsonObject(it + mapOf("UsedPrice" to JsonPrimitive(used),
                "Redeemed" to JsonPrimitive(used >= it.number("TotalPrice")), "LastModified" to JsonPrimitive(now())))
        }
        orders.getOrPut(user) { mutableListOf() } += created
        return Reply.json(buildJsonObject {
            put("Orders", JsonArray(created))
            put("RedirectUrl", "")
            put("Error", JsonNull)
        })
    }

    /** An OrderResult for one posted Order, with one ticket and one detail holding its barcode. */
    private fun newOrder(purchase: JsonObject, price: Double): JsonObject {
        val orderId = standIn.nextId()
        val ticketId = standIn.nextId()
        val detailId = standIn.nextId()
        val validFrom = parseDate(purchase.text("DateTime")) ?: OffsetDateTime.now(ZoneOffset.UTC)
        val validTo = validTo(validFrom, purchase["TimeValidity"]?.jsonPrimitive?.intOrNull ?: 0)
        val allowedQuota = purchase["AllowedQuota"]?.jsonPrimitive?.intOrNull ?: 0
        val usedQuota = if (allowedQuota > 1) purchase["UseQuota"]?.jsonPrimitive?.intOrNull ?: 1 else -1
        val user = purchase["PurchaseUser"] as? JsonObject
        val holder = listOf(user?.text("FirstName"), user?.text("LastName")).filterNot { it.isNullOrEmpty() }.joinToString(" ")
        val details = purchase["PurchaseTicketDetail"] as? JsonObject
        val barcode = Base64.getEncoder().encodeToString(listOf(purchase.text("Tariff"), orderId, ticketId,
            purchase.text("TicketId"), purchase.text("PriceLevel"), format(validFrom), format(validTo), holder)
            .joinToString("|").encodeToByteArray())
        val detail = buildJsonObject {
            put("ID", detailId)
            put("Price", price)
            put("AreaNumber", purchase.text("AreaNumber"))
            put("AreaName", purchase.text("ZoneName"))
            put("Origin", purchase.text("Origin"))
            put("OriginName", purchase.text("OriginName"))
            put("ZoneName", purchase.text("ZoneName"))
            put("ValidFrom", format(validFrom))
            put("ValidTo", format(validTo))
            put("QrCode", barcode)
            put("Holder", holder)
            put("Dob", user?.text("Dob").orEmpty())
            put("Gender", user?.text("Gender").orEmpty())
            put("TariffArea", details?.get("TariffArea") ?: JsonArray(emptyList()))
            // Posted as RelationArea {"id", "name"}; the shop answers in its own {"ID", "Name"}.
            put("RouteArea", JsonArray(details?.get("RouteArea")?.jsonArray.orEmpty().map { area ->
                buildJsonObject {
                    put("ID", area["id"]?.stringOrNull ?: area["ID"]?.stringOrNull)
                    put("Name", area["name"]?.stringOrNull ?: area["Name"]?.stringOrNull)
                }
            }))
            put("UsedQuota", usedQuota)
        }
        val ticket = buildJsonObject {
            put("ID", ticketId)
            put("TicketId", purchase.text("TicketId"))
            put("TicketName", purchase.text("Ticket"))
            put("Refunded", false)
            put("Price", price)
            put("ValidFrom", format(validFrom))
            put("ValidTo", format(validTo))
            put("AllowedQuota", if (allowedQuota > 1) allowedQuota else -1)
            put("UsedQuota", usedQuota)
            put("PriceLevel", purchase.text("PriceLevel"))
            put("TicketType", if (allowedQuota > 1) "Credit" else "Single")
            put("TicketClass", purchase.text("TicketClass"))
            put("EavCode", purchase.text("EavCode"))
            put("Tariff", purchase.text("Tariff"))
            put("ProductNumber", purchase.text("ProductNumber"))
            put("Canceled", false)
            put("Details", JsonArray(listOf(detail)))
        }
        return buildJsonObject {
            put("ID", orderId)
            put("Price", price)
            put("Refund", 0.0)
            put("VatRate", purchase.number("VatRate"))
            put("BookingDate", now())
            put("Product", "Ticket")
            put("Tickets", JsonArray(listOf(ticket)))
        }
    }

    private fun listOrders(call: Call, user: String): Reply {
        val body = call.json
        val from = parseDate(body["From"]?.stringOrNull.orEmpty()) ?: return Reply.error(400, "From is not a date")
        val to = parseDate(body["To"]?.stringOrNull.orEmpty()) ?: return Reply.error(400, "To is not a date")
        val index = body["Index"]?.jsonPrimitive?.intOrNull ?: 0
        val maxNumber = body["MaxNumber"]?.jsonPrimitive?.intOrNull ?: 0
        val booked = orders[user].orEmpty()
            .filter { parseDate(it.text("BookingDate"))!!.let { date -> !date.isBefore(from) && !date.isAfter(to) } }
            .sortedBy { parseDate(it.text("BookingDate")) }
            .let { if (body["ListOrder"]?.jsonPrimitive?.intOrNull == 1) it else it.reversed() }
            .drop(index)
            .let { if (maxNumber > 0) it.take(maxNumber) else it }
            .map { order -> mapTickets(order) { ticket -> mapDetails(ticket) { JsonObject(it + ("QrCode" to JsonPrimitive(""))) } } }
        return Reply.json(buildJsonObject {
            put("Orders", JsonArray(booked))
            put("Error", JsonNull)
        })
    }

    private fun barcode(call: Call, user: String): Reply {
        val id = call.pathParameters["id"]!!.toLongOrNull() ?: return Reply.error(400, "id is not a number")
        for (ticket in orders[user].orEmpty().flatMap { it["Tickets"]!!.jsonArray }) {
            val details = ticket["Details"]!!.jsonArray
            val detail = if (ticket.id == id) details.firstOrNull() else details.firstOrNull { it.id == id }
            if (detail != null && ticket["Canceled"]?.stringOrNull == "true") return Reply.error(409, "ticket $id is canceled")
            if (detail != null) return Reply.json(buildJsonObject {
                put("ID", id)
                put("QrCode", detail["QrCode"]!!)
            })
        }
        return Reply.error(404, "no ticket $id")
    }

    private fun createOrderResult(call: Call, user: String): Reply {
        val body = call.json
        val ids = body["TicketOderIDs"]?.stringOrNull.orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
        if (ids.isEmpty()) return Reply.error(400, "TicketOderIDs is empty")
        val stored = orders[user] ?: mutableListOf()
        val canceled = body["IsCanceled"]?.stringOrNull.equals("true", true)
        val named = ids.map { id -> stored.indexOfFirst { it.id.toString() == id }.takeIf { it >= 0 } ?: return Reply.error(404, "no order $id") }
        named.forEach { index ->
            if (canceled) stored[index] = mapTickets(stored[index]) { ticket ->
                JsonObject(mapDetails(ticket) { JsonObject(it + ("QrCode" to JsonPrimitive(""))) } + ("Canceled" to JsonPrimitive(true)))
            }
        }
        return Reply.json(buildJsonObject {
            put("Orders", JsonArray(named.map { stored[it] }))
            put("Error", JsonNull)
        })
    }

    private fun mapTickets(order: JsonObject, change: (JsonObject) -> JsonObject) =
        JsonObject(order + ("Tickets" to JsonArray(order["Tickets"]!!.jsonArray.map { change(it.jsonObject) })))

    private fun mapDetails(ticket: JsonObject, change: (JsonObject) -> JsonObject) =
        JsonObject(ticket + ("Details" to JsonArray(ticket["Details"]!!.jsonArray.map { change(it.jsonObject) })))

    /** The end of validity for Order.TimeValidity (1 single, 2 multiple, 3 day, 4 week, 5 month, 6 half year, 7 year, else a day). */
    private fun validTo(from: OffsetDateTime, timeValidity: Int): OffsetDateTime = when (timeValidity) {
        1 -> from.plusMinutes(90)
        4 -> from.plusWeeks(1)
        5 -> from.plusMonths(1)
        6 -> from.plusMonths(6)
        2, 7 -> from.plusYears(1)
        else -> from.plusDays(1)
    }

    private val JsonElement.id get() = this["ID"]?.jsonPrimitive?.content?.toLongOrNull()
    private fun JsonObject.text(key: String) = this[key]?.stringOrNull.orEmpty()
    private fun JsonObject.number(key: String) = this[key]?.jsonPrimitive?.doubleOrNull ?: 0.0
}

fun now(): String = format(OffsetDateTime.now(ZoneOffset.UTC))

fun format(date: OffsetDateTime): String = date.withOffsetSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX"))

/** Reads an ISO 8601 date and time, with or without offset (then UTC), or a plain date; null otherwise. */
fun parseDate(text: String): OffsetDateTime? = runCatching { OffsetDateTime.parse(text) }.getOrNull()
    ?: runCatching { LocalDateTime.parse(text).atOffset(ZoneOffset.UTC) }.getOrNull()
    ?: runCatching { LocalDate.parse(text).atStartOfDay().atOffset(ZoneOffset.UTC) }.getOrNull()
