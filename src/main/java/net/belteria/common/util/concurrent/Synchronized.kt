/*
 * Wraps Kotlin's synchronized, locking either on a given object or on the receiver.
 */
package net.belteria.common.util.concurrent

inline fun <R> synchronized(lock: Any, block: () -> R): R =
    kotlin.synchronized(lock, block)

inline fun <T : Any, R> T.synchronized(block: (T) -> R): R = kotlin.synchronized(this) { block(this) }
