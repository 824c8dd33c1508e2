package net.belteria.common.util.extensions.bytearray

public fun UByteArray.toHexStr(uppercase: Boolean = true): String {
  val cs = if (uppercase) "0123456789ABCDEF" else "0123456789abcdef"
  fun UInt.asHex(c: CharArray, idx: Int) {
    // Masking to 8 bits before the shift keeps the high nibble within 0..15, e.g. 0xAB gives 'A'
    // then 'B'.
    c[idx + 0] = cs[(and(255u) shr 4).toInt()]
    c[idx + 1] = cs[and(15u).toInt()]
  }
  // Two characters per byte, so an empty array yields an empty string.
  val result = CharArray(size * 2)
  var index = 0
  forEach {
    it.toUInt().asHex(result, index * 2)
    index++
  }
  return result.concatToString()
}

/**
 * Returns a hexadecimal string representation of a byte array.
 */
fun ByteArray.toHexString(uppercase: Boolean = true) : String {
  val c = if (uppercase) "0123456789ABCDEF" else "0123456789abcdef"

  fun Int.asHex(): String {
    // Needs a receiver in 0..255; a negative byte not masked first would index outside the digit
    // table.
    val high = c[this shr 4]
    val low = c[and(15)]

    return "$high$low"
  }

  val hex = StringBuilder()

  forEach {
    hex.append(it.toInt().and(255).asHex())
  }

  return hex.toString()
}

/**
 * Interprets four bytes starting from [idx] as a little-endian signed integer.
 * Requires `this` array to have at least [idx] + 4 elements.
 */
fun ByteArray.readIntLE(idx: Int) = this[idx].toInt() and 255 or
        ((this[idx + 1].toInt() and 255) shl 8) or
        ((this[idx + 2].toInt() and 255) shl 16) or
        ((this[idx + 3].toInt() and 255) shl 24)

/**
 * Interprets two bytes as a little-endian signed short.
 * Requires `this` array to have at least [idx] + 2 elements.
 */
fun ByteArray.readShortLE(idx: Int) = ((this[idx].toInt() and 255) or
        ((this[idx + 1].toInt() and 255) shl 8)).toShort()
