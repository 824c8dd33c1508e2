/*
 * Bridges Flutter's Dart side to a FlutterTicketManager. Requests arrive over a method channel in
 * onMethodCall, and results are pushed back to Dart through the sink of an event channel. "init"
 * builds the manager from backend JSON, two product-list URLs and a customer key, and then hands
 * it the current Activity and sink. The other calls reach that manager through safe calls, so
 * before "init" they do nothing but still reply. The sink and the Activity may arrive before or
 * after "init", and each place that sets them also copies them into a manager that already runs.
 */
package net.belteria.ticket_plugin

import android.app.Activity
import android.content.Context

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.EventChannel.StreamHandler
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler

import kotlinx.serialization.InternalSerializationApi

import net.belteria.ticketing.TicketManagerFactory
import net.belteria.ticketing.http.efa.EfaBackend
import net.belteria.ticketing.http.personalization.PersonalizationBackend
import net.belteria.ticketing.http.shop.ShopBackend

/**
 * The opt-in marker is placed on the whole class, so code that refers to TicketPlugin must opt in
 * to the internal serialization API as well. The plugin holds at most one manager at a time.
 */
@InternalSerializationApi
class TicketPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    /**
     * Both channel names must match the strings used on the Dart side exactly, or calls and events
     * never meet.
     */
    private val methodChannelKey = "belteria.ticketing/ticketingMethods"
    private val eventChannelKey = "belteria.ticketing/ticketingEvents"

    /**
     * Null until "init" succeeds. Each later "init" replaces it with a fresh manager, and this
     * plugin keeps no reference to the old one.
     */
    var flutterTicketManager: FlutterTicketManager? = null

    /**
     * Null whenever Dart has no active listener on the event channel.
     */
    private var eventSink: EventSink? = null
    private lateinit var methodChannel: MethodChannel
    /**
     * Set only in onAttachedToActivity, and "init" reads it. An "init" that comes before any
     * Activity is attached throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: Activity
    /**
     * The application context, not an Activity, so it stays valid across Activity recreation.
     */
    private lateinit var context: Context

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The method channel is built on the DartExecutor, while the event channel below uses its
        // binaryMessenger. Both reach the same engine.
        methodChannel =
            MethodChannel(flutterPluginBinding.flutterEngine.dartExecutor, methodChannelKey)
        methodChannel.setMethodCallHandler(this)

        val eventChannel =
            EventChannel(flutterPluginBinding.flutterEngine.dartExecutor.binaryMessenger, eventChannelKey)
        eventChannel.setStreamHandler(object : StreamHandler {
            // The sink is stored here for a later "init" and handed to a manager that already
            // runs, so Dart may start listening before or after calling "init".
            override fun onListen(arguments: Any?, events: EventSink) {
                eventSink = events
                flutterTicketManager?.eventSink = eventSink
            }

            override fun onCancel(arguments: Any?) {
                eventSink = null
                flutterTicketManager?.eventSink = eventSink
            }
        })
        context = flutterPluginBinding.applicationContext
    }

    /**
     * Dispatches on the method name. Argument maps are cast without checks, so a required key that
     * is missing or has the wrong type throws at its cast.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "init" -> {
                // Each backend arrives as a JSON string and is parsed here. If any fromJson yields
                // null, the !! below throws before flutterTicketManager is assigned, and the
                // previous manager stays in place.
                val args = call.arguments as Map<String?, Any?>
                val efaBackend = EfaBackend.fromJson(args["efaBackend"] as String)
                val personalizationBackend = PersonalizationBackend.fromJson(args["personalizationBackend"] as String)
                val shopBackend = ShopBackend.fromJson(args["shopBackend"] as String)
                val directProductListUrl = args["directProductListUrl"] as String
                val fromTripResultsProductListUrl = args["fromTripProductListUrl"] as String
                val customerKey = args["customerKey"] as String
                // The ticket manager is attached before the new object is published in
                // flutterTicketManager. Other branches therefore never see a manager without one.
                val manager = FlutterTicketManager()
                manager.ticketManager = (
                    TicketManagerFactory.create(
                        customerKey = customerKey,
                        personalizationBackend = personalizationBackend!!,
                        shopBackend = shopBackend!!,
                        efaBackend = efaBackend!!,
                        directProductListUrl = directProductListUrl,
                        fromTripProductListUrl = fromTripResultsProductListUrl
                    )
                )
                flutterTicketManager = manager
                flutterTicketManager?.activity = activity
                flutterTicketManager?.eventSink = eventSink
                // The empty-string reply only confirms that setup finished. Later data reaches
                // Dart through the manager.
                result.success("")
            }
            "logout" -> {
                flutterTicketManager?.logout()
                result.success("")
            }
            "login" -> {
                val args = call.arguments as Map<String?, Any?>
                val token = args["token"] as String
                // Sent as a decimal string of seconds and turned into milliseconds for the
                // manager. For example, "3600" becomes 3600000. Because the arguments of a safe
                // call are only evaluated when the receiver is non-null, toLong runs, and can
                // throw NumberFormatException, only after "init".
                val validToInSecondsSinceNow = args["validToInSecondsSinceNow"] as String
                flutterTicketManager?.login(
                    accessToken = token,
                    expiresIn = validToInSecondsSinceNow.toLong() * 1000
                )
                result.success("")
            }
            "validateVoucherCode" -> {
                val args = call.arguments as Map<String?, Any?>
                flutterTicketManager?.validateVoucherCode(
                    voucherCode = args["voucherCode"] as String
                )
                result.success("")
            }
            "clearVoucher" -> {
                flutterTicketManager?.clearVoucher()
                result.success("")
            }
            "tripResultsProducts" -> {
                val args = call.arguments as Map<String?, Any?>
                // Passed through unchanged, and the reply goes out at once without waiting for the
                // product list.
                val updateProductList = args["updateProductList"] as Boolean
                flutterTicketManager?.getTripResultsProducts(updateProductList = updateProductList)
                result.success("")
            }
            "validateProductDataForm" -> {
                val args = call.arguments as Map<String?, Any?>
                flutterTicketManager?.validateProductDataForm(productForm = args["productDataForm"] as String)
                result.success("")
            }
            "getShoppingCart" -> {
                // One of the few calls that reply with data directly. It returns whatever the
                // manager gives, or null before "init".
                result.success(flutterTicketManager?.getShoppingCart())
            }
            "addToShoppingCart" -> {
                val args = call.arguments as Map<String?, Any?>
                flutterTicketManager?.addToShoppingCart(productJsonString = args["product"] as String)
                result.success("")
            }
            "removeItemFromShoppingCart" -> {
                val args = call.arguments as Map<String?, Any?>
                flutterTicketManager?.removeItemFromShoppingCart(shoppingCartItemJsonString = args["shoppingCartItem"] as String)
                result.success("")
            }
            "validateProduct" -> {
                val args = call.arguments as Map<String?, Any?>
                flutterTicketManager?.validateProduct(
                    productJsonString = args["product"] as String,
                    isDirectPurchase = args["isDirectPurchase"] as Boolean
                )
                result.success("")
            }
            "clearShoppingCart" -> {
                flutterTicketManager?.clearShoppingCart()
                result.success("")
            }
            "purchaseShoppingCart" -> {
                flutterTicketManager?.purchaseShoppingCart()
                result.success("")
            }
            "getPurchasedTickets" -> {
                val args = call.arguments as Map<String?, Any?>
                // Dates stay strings for the manager to parse. index and maxNumber are cast to
                // Int, so they must fit in 32 bits, because Flutter's codec delivers larger
                // numbers as Long.
                flutterTicketManager?.getPurchasedTickets(
                    fromDateString = args["fromDate"] as String,
                    toDateString = args["toDate"] as String,
                    index = args["index"] as Int,
                    maxNumber = args["maxNumber"] as Int
                )
                result.success("")
            }
            "requestTicketBarcode" -> {
                val args = call.arguments as Map<String?, Any?>
                // Flutter's codec gives Int or Long by size; any other boxed number type is narrowed to Long.
                flutterTicketManager?.requestBarcode(id = (args["id"] as Number).toLong())
                result.success("")
            }
            "addFavouriteProduct" -> {
                val args = call.arguments as Map<String?, Any?>
                // The result is handed to the manager, which must send the reply itself, so no
                // success("") follows here. The same applies to the other branches that pass
                // result.
                // Before "init" the answer is null.
                flutterTicketManager?.addFavouriteProduct(
                    productJsonString = args["product"] as String,
                    userId = (args["userId"] as String?)?.toLong() ?: -1L,
                    result = result
                ) ?: result.success(null)
            }
            "getFavouriteProducts" -> {
                // Same pattern as addFavouriteProduct: the manager owns the reply, and before
                // "init" Dart receives null.
                flutterTicketManager?.getFavouriteProducts(result) ?: result.success(null)
            }
            "deleteFavouriteProduct" -> {
                val args = call.arguments as Map<String?, Any?>
                flutterTicketManager?.deleteFavouriteProduct(
                    productJsonString = args["product"] as String,
                    result = result
                ) ?: result.success(null)
            }
            "getProductFromCredit" -> {
                val args = call.arguments as Map<String?, Any?>
                // The credit comes as a string and is passed on unparsed. Any result arrives
                // later, not in this reply.
                flutterTicketManager?.getProductFromCredit(creditMyTicket = args["creditMyTicket"] as String)
                result.success("")
            }
            "uploadPermit" -> {
                val args = call.arguments as Map<String?, Any?>
                // Flutter's standard codec delivers a Dart Uint8List as a Kotlin ByteArray, which
                // this cast relies on.
                flutterTicketManager?.uploadPermit(imageByteArray = args["imageByteArray"] as ByteArray)
                result.success("")
            }
            "isFromTripResultPurchasable" -> {
                val args = call.arguments as Map<String?, Any?>
                // Answers synchronously with the manager's verdict, or with null before "init".
                // Dart has to handle that null as well as true or false.
                result.success(flutterTicketManager?.isFromTripResultPurchasable(productForm = args["productDataForm"] as String))
            }
            "isDirectlyPurchasable" -> {
                val args = call.arguments as Map<String?, Any?>
                result.success(flutterTicketManager?.isDirectlyPurchasable(productForm = args["productDataForm"] as String))
            }
            "saveExternalProduct" -> {
                val args = call.arguments as Map<String?, Any?>
                flutterTicketManager?.saveExternalProduct(
                    productJsonString = args["product"] as String,
                    userId = (args["userId"] as String?)?.toLong() ?: -1L
                )
                result.success("")
            }
            "getExternalProducts" -> {
                // The reply carries no product data. It is sent without waiting for the lookup.
                flutterTicketManager?.getSavedExternalProducts()
                result.success("")
            }
            "deleteExternalProduct" -> {
                val args = call.arguments as Map<String?, Any?>
                flutterTicketManager?.deleteSavedExternalProduct(externalMyTicketId = args["externalMyTicketId"] as String)
                result.success("")
            }
            "externalProductList" -> {
                val args = call.arguments as Map<String?, Any?>
                val updateExternalProductList = args["updateExternalProductList"] as Boolean
                // The manager receives the result and answers it. The fallback answers null before
                // "init".
                flutterTicketManager?.getExternalProductList(
                    updateProductList = updateExternalProductList,
                    result = result
                ) ?: result.success(null)
            }
            "directProducts" -> {
                val args = call.arguments as Map<String?, Any?>
                val updateProductList = args["updateProductList"] as Boolean
                // Mirrors "tripResultsProducts" for the direct-purchase list, again replying at
                // once.
                flutterTicketManager?.getDirectProducts(updateProductList = updateProductList)
                result.success("")
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Detaches only the method handler, so calls arriving after this point are no longer
        // routed to this instance.
        methodChannel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // Needed by "init", which passes this Activity to the manager. A manager that already
        // runs gets an Activity that arrives later too.
        activity = binding.activity
        // A manager created earlier is pointed at the new Activity too, so it never works with a
        // stale one after reattachment.
        flutterTicketManager?.activity = activity
    }

    /**
     * Nothing is cleared, so activity keeps the outgoing Activity until
     * onReattachedToActivityForConfigChanges supplies the new one.
     */
    override fun onDetachedFromActivityForConfigChanges() {}

    // The Activity recreated after a configuration change replaces the destroyed one.
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = onAttachedToActivity(binding)

    /**
     * The stored Activity and the manager's copy of it are left as they are.
     */
    override fun onDetachedFromActivity() {}
}
