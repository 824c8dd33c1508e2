/*
 * Converts untyped maps and values into kotlinx.serialization JSON trees: toJsonString encodes the
 * result of toJsonObject, which maps each value through toJsonElement, and toJsonElement recurses
 * back into maps and into list or array items.
 */
package net.belteria.common.util.extensions.serialization

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

public fun Map<*, *>.toJsonString(): String {
  return Json.encodeToString(this.toJsonObject())
}

public fun Map<*, *>.toJsonObject(): JsonObject {
  // Keys become strings by template, so a null key becomes "null"; keys with equal string forms
  // keep only the last value, as associate does.
  return JsonObject(this.entries.associate {  "${it.key}" to it.value.toJsonElement() })
}

public fun Any?.toJsonElement(): JsonElement {
  return when (this) {
    null -> JsonNull
    is Number -> JsonPrimitive(this)
    is String -> JsonPrimitive(this)
    is Boolean -> JsonPrimitive(this)
    is Map<*, *> -> this.toJsonObject()
    is Iterable<*> -> JsonArray(this.map { it.toJsonElement() })
    is Array<*> -> JsonArray(this.map { it.toJsonElement() })
    else -> JsonPrimitive(this.toString())
  }
}
