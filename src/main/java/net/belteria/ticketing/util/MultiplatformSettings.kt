package net.belteria.ticketing.util

/**
 * A key-value store of strings shared by every instance: what one instance writes, a new one reads.
 * Values are kept for the life of the process.
 */
class MultiplatformSettings {

    fun getString(key: String): String = getString(key, "")

    fun getString(key: String, defaultValue: String): String = synchronized(store) { store[key] ?: defaultValue }

    fun setString(key: String, value: String) {
        synchronized(store) { store[key] = value }
    }

    fun remove(key: String) {
        synchronized(store) { store.remove(key) }
    }

    fun contains(key: String): Boolean = synchronized(store) { store.containsKey(key) }

    private companion object {
        val store = mutableMapOf<String, String>()
    }
}
