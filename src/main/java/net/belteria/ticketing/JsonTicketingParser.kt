/*
 * Sets up the kotlinx Json configurations for ticketing data. A serializers module lists the
 * concrete subclasses of four polymorphic base types, so a value held as its base type can be
 * written with its serial name and read back as the right subclass. The main parser uses that
 * module, and a second parser copies it and adds one setting.
 */
package net.belteria.ticketing

import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass
import net.belteria.common.error.BelteriaError
import net.belteria.common.error.CommonError
import net.belteria.ticketing.data.DefaultProductDataForm
import net.belteria.ticketing.data.ProductDataForm
import net.belteria.ticketing.data.shop.CreditMyTicket
import net.belteria.ticketing.data.shop.ExternalMyTicket
import net.belteria.ticketing.data.shop.MyTicket
import net.belteria.ticketing.data.shop.PurchasedMyTicket
import net.belteria.ticketing.error.ProductDataFormError
import net.belteria.ticketing.error.TicketingError

/**
 * A subclass not listed here cannot be encoded or decoded through its base type: kotlinx throws a
 * SerializationException for an unregistered polymorphic class.
 */
private val ticketingModule = SerializersModule {
    polymorphic(ProductOption::class) {
        subclass(PriceLevelProductionOption::class)
        subclass(PriceLevelCodeProductOption::class)
        subclass(StartStopProductOption::class)
        subclass(EndStopProductOption::class)
        subclass(DateTimeProductOption::class)
        subclass(PassengerInfoProductOption::class)
        subclass(PassengerCountProductOption::class)
        subclass(PassengerTypeProductOption::class)
        subclass(RelationIdProductInstanceProductionOption::class)
        subclass(RelationIdStopZoneProductionOption::class)
        subclass(RelationIdTicketProductProductOption::class)
        subclass(RelationIdTicketTypeProductionOption::class)
        subclass(RelationIdValueProductionOption::class)
        subclass(AuthorizationPermissionProductionOption::class)
        subclass(EavCodeProductOption::class)
        subclass(ExtraTariffAreasProductOption::class)
        subclass(RouteAreasProductOption::class)
        subclass(ProductNumberProductOption::class)
        subclass(OriginZoneIdProductOption::class)
        subclass(OriginZoneNameProductOption::class)
        subclass(TargetZoneIdProductOption::class)
        subclass(TargetZoneNameProductOption::class)
        subclass(AreaChoiceProductOption::class)
    }
    polymorphic(MyTicket::class) {
        subclass(PurchasedMyTicket::class)
        subclass(CreditMyTicket::class)
        subclass(ExternalMyTicket::class)
    }
    polymorphic(ProductDataForm::class) {
        subclass(DefaultProductDataForm::class)
    }
    // Error classes from the ticketing and common packages share one base, so an error of either
    // kind decodes through BelteriaError.
    polymorphic(BelteriaError::class) {
        subclass(TicketingError::class)
        subclass(ProductDataFormError::class)
        subclass(CommonError::class)
    }
}

/**
 * Lenient parser for the ticketing data: unknown keys are skipped, and the polymorphic types are
 * written as [type, value] pairs, the shape the plugin's JsonConverter reads.
 */
val jsonTicketingParser = Json {
    serializersModule = ticketingModule
    // Keys the server sends but the classes lack are dropped instead of failing the whole decode.
    ignoreUnknownKeys = true
    // Accepts loose JSON such as unquoted keys and string values.
    isLenient = true
    // A polymorphic value is written as a two-element array of serial name and object, not as an
    // object with a type key.
    useArrayPolymorphism = true
    // Lets NaN and Infinity pass in floating-point fields instead of throwing.
    allowSpecialFloatingPointValues = true
}

/**
 * The same parser, writing fields that hold their default values too.
 */
val jsonTicketingParserEncodingDefaults = Json(jsonTicketingParser) {
    // Every setting, including the module, comes from jsonTicketingParser; only this flag differs.
    encodeDefaults = true
}
