/*
 * Turns ticketing results into envelope strings for a receiving side, and turns incoming JSON text
 * back into ticketing objects. Outgoing values are encoded either with the shared kotlinx Json
 * instance, which knows the polymorphic subtypes from messageModule, or assembled as org.json
 * objects from each value's own toJson. Most encoding methods end in createJsonPackage, which adds
 * a type tag and stores the payload under data. Incoming strings first pass through
 * formatJsonStringForParsing, so quoted and escaped JSON is unwrapped before decoding. The
 * companion's members share that one json configuration and hold no other state.
 */
package net.belteria.ticket_plugin

import java.text.SimpleDateFormat
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass
import kotlinx.serialization.serializer
import net.belteria.common.error.CommonError
import net.belteria.common.error.BelteriaError
import net.belteria.common.util.DateTime
import net.belteria.ticketing.AreaChoiceProductOption
import net.belteria.ticketing.AuthorizationPermissionProductionOption
import net.belteria.ticketing.DateTimeProductOption
import net.belteria.ticketing.EavCodeProductOption
import net.belteria.ticketing.EndStopProductOption
import net.belteria.ticketing.ExtraTariffAreasProductOption
import net.belteria.ticketing.OriginZoneIdProductOption
import net.belteria.ticketing.OriginZoneNameProductOption
import net.belteria.ticketing.PassengerCountProductOption
import net.belteria.ticketing.PassengerInfoProductOption
import net.belteria.ticketing.PassengerTypeProductOption
import net.belteria.ticketing.PriceLevelCodeProductOption
import net.belteria.ticketing.PriceLevelProductionOption
import net.belteria.ticketing.Product
import net.belteria.ticketing.ProductNumberProductOption
import net.belteria.ticketing.ProductOption
import net.belteria.ticketing.RelationIdProductInstanceProductionOption
import net.belteria.ticketing.RelationIdStopZoneProductionOption
import net.belteria.ticketing.RelationIdTicketProductProductOption
import net.belteria.ticketing.RelationIdTicketTypeProductionOption
import net.belteria.ticketing.RelationIdValueProductionOption
import net.belteria.ticketing.RouteAreasProductOption
import net.belteria.ticketing.StartStopProductOption
import net.belteria.ticketing.TargetZoneIdProductOption
import net.belteria.ticketing.TargetZoneNameProductOption
import net.belteria.ticketing.ValidationResult
import net.belteria.ticketing.data.DefaultProductDataForm
import net.belteria.ticketing.data.shop.CreateOrderRequestResult
import net.belteria.ticketing.data.shop.CreditMyTicket
import net.belteria.ticketing.data.shop.ExternalMyTicket
import net.belteria.ticketing.data.shop.MyTicket
import net.belteria.ticketing.data.shop.OrderResult
import net.belteria.ticketing.data.shop.PurchasedMyTicket
import net.belteria.ticketing.data.shop.ShoppingCart
import net.belteria.ticketing.data.shop.ShoppingCartItem
import net.belteria.ticketing.data.shop.Voucher
import net.belteria.ticketing.error.TicketingError
import org.json.JSONObject

class JsonConverter {
	@InternalSerializationApi
	companion object {
		/**
		 * These constants are the type tags written by createJsonPackage and the keys of the
		 * fields inside result objects. Changing a value changes the emitted text that receivers
		 * see.
		 */
		const val PRODUCT_LIST = "PRODUCT_LIST"
		const val ERROR = "ERROR"
		const val CREATE_ORDER_REQUEST_RESULT = "CREATE_ORDER_REQUEST_RESULT"
		const val SHOPPING_CART = "SHOPPING_CART"
		const val MY_TICKETS = "MY_TICKETS"
		const val MY_TICKETS_RESULT = "MY_TICKETS_RESULT"
		const val BELTERIA_ERROR = "BELTERIA_ERROR"
		const val TICKET_BARCODE_RESULT = "TICKET_BARCODE_RESULT"
		const val RESULT = "RESULT"
		const val TICKET_BARCODE_ERROR = "TICKET_BARCODE_ERROR"
		const val TRIP_RESULTS_PRODUCT_LIST = "TRIP_RESULTS_PRODUCT_LIST"
		const val TRIP_RESULTS_PRODUCT_LIST_ERROR = "TRIP_RESULTS_PRODUCT_LIST_ERROR"
		const val PRODUCT_LIST_ERROR = "PRODUCT_LIST_ERROR"
		const val ORDER_RESULT = "ORDER_RESULT"
		const val ORDER_RESULT_ERROR = "ORDER_RESULT_ERROR"
		const val VOUCHER_STATUS_RESULT = "VOUCHER_STATUS_RESULT"
		const val VOUCHER_STATUS_ERROR = "VOUCHER_STATUS_ERROR"
		const val VALIDATION_RESULT = "VALIDATION_RESULT"
		const val VALIDATION_ERROR = "VALIDATION_ERROR"
		const val UPLOAD_PERMIT_RESULT_LIST = "UPLOAD_PERMIT_RESULT_LIST"
		const val PRODUCT = "PRODUCT"
		const val PRODUCT_FROM_CREDIT = "PRODUCT_FROM_CREDIT"
		const val EXTERNAL_MY_TICKET_LIST = "EXTERNAL_MY_TICKET_LIST"
		const val EXTERNAL_MY_TICKET = "EXTERNAL_MY_TICKET"
		const val DELETE_EXTERNAL_PRODUCT_RESPONSE = "DELETE_EXTERNAL_PRODUCT_RESPONSE"
		const val VALIDATE_PRODUCT_FROM_TRIP_RESULT = "VALIDATE_PRODUCT_FROM_TRIP_RESULT"
		const val GET_EXTERNAL_PRODUCTS_RESULT = "GET_EXTERNAL_PRODUCTS_RESULT"
		const val SAVE_EXTERNAL_PRODUCT_RESULT = "SAVE_EXTERNAL_PRODUCT_RESULT"
		const val DELETE_EXTERNAL_PRODUCT_RESULT = "DELETE_EXTERNAL_PRODUCT_RESULT"


		/**
		 * Parses text laid out as year-month-day, a literal T, then hour and minute, in the JVM's
		 * default time zone, and wraps the parsed Date. A new SimpleDateFormat is made per call
		 * because that class keeps mutable parse state and is not meant to be shared across
		 * threads. Text that does not match throws ParseException. Seconds or other text after the
		 * minutes are not rejected, since parse may stop once the pattern is filled.
		 */
		fun convertDateTimeStringToBelteriaDateTime(dateString: String): DateTime {
			val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm").parse(dateString)
			return DateTime(date)
		}


		/**
		 * Every ProductOption, MyTicket and BelteriaError subtype that may appear in encoded or decoded data
		 * must be registered here. An unregistered subtype fails at runtime with a serialization
		 * exception.
		 */
		internal val messageModule = SerializersModule {
			polymorphic(ProductOption::class) {
				subclass(PriceLevelProductionOption::class)
				subclass(StartStopProductOption::class)
				subclass(DateTimeProductOption::class)
				subclass(PassengerInfoProductOption::class)
				subclass(PassengerCountProductOption::class)
				subclass(PassengerTypeProductOption::class)
				subclass(RelationIdProductInstanceProductionOption::class)
				subclass(RelationIdStopZoneProductionOption::class)
				subclass(RelationIdTicketProductProductOption::class)
				subclass(RelationIdValueProductionOption::class)
				subclass(AuthorizationPermissionProductionOption::class)
				subclass(RelationIdTicketTypeProductionOption::class)
				subclass(EavCodeProductOption::class)
				subclass(ExtraTariffAreasProductOption::class)
				subclass(ProductNumberProductOption::class)
				subclass(OriginZoneIdProductOption::class)
				subclass(OriginZoneNameProductOption::class)
				subclass(AreaChoiceProductOption::class)
				subclass(TargetZoneNameProductOption::class)
				subclass(TargetZoneIdProductOption::class)
				subclass(EndStopProductOption::class)
				subclass(PriceLevelCodeProductOption::class)
				subclass(RouteAreasProductOption::class)
			}
			polymorphic(MyTicket::class) {
				subclass(PurchasedMyTicket::class)
				subclass(CreditMyTicket::class)
				subclass(ExternalMyTicket::class)
			}
			polymorphic(BelteriaError::class) {
				subclass(TicketingError::class)
				subclass(CommonError::class)
			}
		}

		/**
		 * Every kotlinx encode and decode here uses this instance. encodeDefaults writes
		 * properties even when they hold their default value, and ignoreUnknownKeys lets decoding
		 * skip fields the classes lack. isLenient accepts unquoted strings and keys, and
		 * allowSpecialFloatingPointValues permits NaN and Infinity instead of throwing.
		 */
		private val json = Json {
			encodeDefaults = true
			serializersModule = messageModule
			ignoreUnknownKeys = true
			isLenient = true
			// Polymorphic values are written as a two-element array of serial name and object, not
			// as an object with a class discriminator field.
			useArrayPolymorphism = true
			allowSpecialFloatingPointValues = true
		}


		/**
		 * A null list is not an error: it produces the same envelope type with data holding the
		 * text [], so the output for null matches that for an empty list. The flag only picks
		 * TRIP_RESULTS_PRODUCT_LIST over PRODUCT_LIST as the type tag.
		 */
		fun convertProductListToJson(products: List<Product>?, isTripResultsProductList: Boolean = false): String {
			val productResult: String
			if (products != null) {
				val type = if (isTripResultsProductList) {
					TRIP_RESULTS_PRODUCT_LIST
				} else {
					PRODUCT_LIST
				}
				// serializer() is resolved from the static type List<Product> through the module,
				// so registered ProductOption subtypes inside each product are encoded
				// polymorphically.
				productResult = createJsonPackage(
					type,
					json.encodeToString(json.serializersModule.serializer(), products)
				)
			} else {
				productResult = createJsonPackage(
					if (isTripResultsProductList) TRIP_RESULTS_PRODUCT_LIST else PRODUCT_LIST,
					"[]"
				)
			}
			return productResult
		}

		/**
		 * A null voucher is still encoded, so data holds the text null rather than being left out.
		 */
		fun convertVoucher(voucher: Voucher?): String {
			return createJsonPackage(
				VOUCHER_STATUS_RESULT,
				json.encodeToString(json.serializersModule.serializer(), voucher)
			)
		}

		fun convertValidationResultToJson(
			validationResult: ValidationResult,
		): String {
			return createJsonPackage(
				VALIDATION_RESULT,
				json.encodeToString(json.serializersModule.serializer(), validationResult)
			)
		}

		fun convertCreateOrderRequestResult(
			response: CreateOrderRequestResult,
		): String {
			return createJsonPackage(
				CREATE_ORDER_REQUEST_RESULT,
				json.encodeToString(json.serializersModule.serializer(), response)
			)
		}

		/**
		 * The caller supplies the type tag, for example one of the error constants above, so one
		 * method serves every error response.
		 */
		fun convertTicketingErrorToJson(error: BelteriaError, type: String): String {
			return createJsonPackage(
				type,
				json.encodeToString(json.serializersModule.serializer(), error)
			)
		}

		/**
		 * An empty list returns the literal [] without calling the encoder. Otherwise the list is
		 * encoded with its element serializer.
		 */
		fun convertOrdersListResult(response: List<OrderResult>): String {
			return if (response.isEmpty()) {
				createJsonPackage(ORDER_RESULT, "[]")
			} else {
				createJsonPackage(
					ORDER_RESULT,
					json.encodeToString(json.serializersModule.serializer(), response)
				)
			}
		}

		/**
		 * Same shape as convertOrdersListResult: an empty list gives data as [], and a list of 3
		 * and 7 gives [3,7].
		 */
		fun convertUploadPermitResultList(response: List<Long>): String {
			return if (response.isEmpty()) {
				createJsonPackage(UPLOAD_PERMIT_RESULT_LIST, "[]")
			} else {
				createJsonPackage(
					UPLOAD_PERMIT_RESULT_LIST,
					json.encodeToString(json.serializersModule.serializer(), response)
				)
			}
		}

		fun convertShoppingCart(shoppingCart: ShoppingCart): String {
			return createJsonPackage(
				SHOPPING_CART,
				json.encodeToString(json.serializersModule.serializer(), shoppingCart)
			)
		}


		/**
		 * The input may be plain JSON text or a quoted JSON string, since it is unwrapped first.
		 * Unknown keys are ignored, while malformed input or a missing required field throws a
		 * SerializationException.
		 */
		fun convertJsonToProduct(jsonString: String): Product {
			return json.decodeFromString(Product.serializer(), formatJsonStringForParsing(jsonString))
		}

		fun convertJsonToProductDataForm(jsonString: String): DefaultProductDataForm {
			return json.decodeFromString(
				DefaultProductDataForm.serializer(), 
				formatJsonStringForParsing(jsonString)
			)
		}

		fun convertJsonToShoppingCartItem(jsonString: String): ShoppingCartItem {
			return json.decodeFromString(
				ShoppingCartItem.serializer(), 
				formatJsonStringForParsing(jsonString)
			)
		}

		/**
		 * The concrete CreditMyTicket serializer is used directly, so the input must be a plain
		 * object, not the name-and-object array used when a MyTicket is encoded polymorphically.
		 */
		fun convertJsonToCreditMyTicket(creditMyTicket: String): CreditMyTicket {
			return json.decodeFromString(
				CreditMyTicket.serializer(),
				formatJsonStringForParsing(creditMyTicket)
			)
		}

		fun convertMyTicketResult(
			myTickets: List<MyTicket>,
			belteriaError: BelteriaError?,
		): String {
			// The error is added only when present, while MY_TICKETS is always written, as an
			// empty array when there are no tickets. Receivers should check for BELTERIA_ERROR before
			// trusting the list.
			val resultJson = JSONObject().apply {
				if (belteriaError != null) {
					put(BELTERIA_ERROR, belteriaError.toJson())
				}
				// The ticket array is built from each ticket's own toJson, not through the json
				// instance above.
				put(MY_TICKETS, myTickets.map { it.toJson() })
			}.toString()

			return createJsonPackage(MY_TICKETS_RESULT, resultJson)
		}

		fun convertGetExternalProductsResult(
			myTickets: List<ExternalMyTicket>?,
			belteriaError: BelteriaError?,
		): String {
			val resultJson = JSONObject().apply {
				if (belteriaError != null) {
					put(BELTERIA_ERROR, belteriaError.toJson())
				}
				// A null list still yields the EXTERNAL_MY_TICKET_LIST key, holding the text [] in
				// place of converted tickets.
				if (myTickets != null) {
					put(EXTERNAL_MY_TICKET_LIST, myTickets.map { it.toJson() })
				} else {
					put(EXTERNAL_MY_TICKET_LIST, "[]")
				}
			}.toString()

			return createJsonPackage(GET_EXTERNAL_PRODUCTS_RESULT, resultJson)
		}

		fun convertSaveExternalProductResult(
			externalMyTicket: ExternalMyTicket?,
			belteriaError: BelteriaError?,
		): String {
			val resultJson = JSONObject().apply {
				if (belteriaError != null) {
					put(BELTERIA_ERROR, belteriaError.toJson())
				}
				// With both arguments null the result object is empty and data holds {}.
				if (externalMyTicket != null) {
					put(EXTERNAL_MY_TICKET, externalMyTicket.toJson())
				}
			}.toString()

			return createJsonPackage(SAVE_EXTERNAL_PRODUCT_RESULT, resultJson)
		}

		fun convertDeleteExternalProductResult(
			response: String?,
			belteriaError: BelteriaError?,
		): String {
			val resultJson = JSONObject().apply {
				if (belteriaError != null) {
					put(BELTERIA_ERROR, belteriaError.toJson())
				}
				// org.json's put removes the key when the value is null, so a null response leaves
				// DELETE_EXTERNAL_PRODUCT_RESPONSE out entirely.
				put(DELETE_EXTERNAL_PRODUCT_RESPONSE, response)
			}.toString()

			return createJsonPackage(DELETE_EXTERNAL_PRODUCT_RESULT, resultJson)
		}

		/**
		 * Shares convertProductErrorCombo with convertProductFromCreditResult, and only the type
		 * tag differs.
		 */
		fun convertValidateProductFormResult(
			product: Product?,
			belteriaError: BelteriaError?,
		): String {
			return createJsonPackage(
				VALIDATE_PRODUCT_FROM_TRIP_RESULT,
				convertProductErrorCombo(product, belteriaError).toString()
			)
		}

		fun convertProductFromCreditResult(
			product: Product?,
			belteriaError: BelteriaError?,
		): String {
			return createJsonPackage(
				PRODUCT_FROM_CREDIT,
				convertProductErrorCombo(product, belteriaError).toString()
			)
		}

		/**
		 * Converts a product and/or an error to a JSONObject with a "BELTERIA_ERROR"
		 * and/or "PRODUCT" field for each value that is given.
		 */
		fun convertProductErrorCombo(
			product: Product?,
			belteriaError: BelteriaError?,
		): JSONObject {
			// Both fields can appear together. With neither argument the object is empty.
			return JSONObject().apply {
				if (belteriaError != null) {
					put(BELTERIA_ERROR, belteriaError.toJson())
				}
				if (product != null) {
					put(PRODUCT, product.toJson())
				}
			}
		}

		/**
		 * Converts a product list and/or an error to a JSONObject with a "PRODUCT_LIST"
		 * field (empty if no list is given) and a "BELTERIA_ERROR" field if an error is given.
		 */
		fun convertProductListErrorCombo(
			products: List<Product>?,
			belteriaError: BelteriaError?,
		): JSONObject {
			return JSONObject().apply {
				if (belteriaError != null) {
					put(BELTERIA_ERROR, belteriaError.toJson())
				}
				if (products != null) {
					// The encoded list is stored as a string, not as a JSONArray, so PRODUCT_LIST
					// holds JSON text in both branches: either the encoded list or [].
					put(
						PRODUCT_LIST,
						json.encodeToString(json.serializersModule.serializer(), products)
					)
				} else {
					put(PRODUCT_LIST, "[]")
				}
			}
		}

		/**
		 * type is left out when null. data is always stored as a string value, so the payload ends
		 * up escaped inside the envelope: a type of RESULT with a dataJson of [1] yields an object
		 * whose type is RESULT and whose data is the string [1], written as "data":"[1]". A null
		 * dataJson drops the data key, because org.json's put removes null values.
		 */
		fun createJsonPackage(type: String? = null, dataJson: String?): String {
			return JSONObject().apply {
				if (type != null) {
					put("type", type)
				}
				put("data", dataJson)
			}.toString()
		}

		/**
		 * Unwraps a quoted, escaped JSON string before it is decoded; plain JSON text is kept as it is.
		 */
		private fun formatJsonStringForParsing(jsonString: String): String {
			// A quoted string such as "{\"a\":1}" is decoded as a JSON string, giving {"a":1}, so
			// only its escaping is undone; a backslash or an escaped quote inside a field of plain
			// JSON text stays as it is.
			return if (jsonString.trim().startsWith('"')) json.decodeFromString(String.serializer(), jsonString) else jsonString
		}
	}
}
