package net.belteria.common.util

/**
 * Canonical form: 36 characters, hex digits in 8-4-4-4-12 groups separated by hyphens.
 */
fun uuidGenerateRandom(): String = java.util.UUID.randomUUID().toString()
