package net.belteria.ticketing.extension

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * The object's entries as text: a string or number gives its content, a nested value its JSON
 * text; null entries are left out.
 */
fun JsonObject.toStringMap(): Map<String, String> =
    filterValues { it !is JsonNull }.mapValues { (_, value) -> if (value is JsonPrimitive) value.content else value.toString() }
