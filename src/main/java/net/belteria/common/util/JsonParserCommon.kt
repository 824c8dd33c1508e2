package net.belteria.common.util

import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass
import net.belteria.common.error.CommonError
import net.belteria.common.error.BelteriaError

/**
 * Only CommonError is registered; another BelteriaError subclass cannot be handled polymorphically
 * by this parser.
 */
private val messageModule = SerializersModule {
    polymorphic(BelteriaError::class) {
        subclass(CommonError::class)
    }
}

/**
 * Lenient parser: unknown keys are skipped and array polymorphism encodes BelteriaError subclasses as
 * [type, value] pairs.
 */
val jsonCommonParser = Json {
    this.serializersModule = messageModule
    this.ignoreUnknownKeys = true
    this.isLenient = true
    this.useArrayPolymorphism = true
    // NaN and Infinity are allowed both when reading and when writing.
    this.allowSpecialFloatingPointValues = true
}

/**
 * Lenient parser for server responses: unknown keys are skipped and missing values keep their
 * defaults.
 */
val jsonNonstrict = Json {
    this.ignoreUnknownKeys = true
    this.isLenient = true
    // Also turns a null or unknown enum value into the property's default where it has one.
    this.coerceInputValues = true
    this.allowSpecialFloatingPointValues = true
}
