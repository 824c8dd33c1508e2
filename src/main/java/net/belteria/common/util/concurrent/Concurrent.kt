/*
 * Exposes the default and main coroutine dispatchers, and a runBlocking wrapper that blocks the
 * calling thread until the suspending block returns.
 */
package net.belteria.common.util.concurrent

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

val DefaultDispatcher: CoroutineDispatcher = Dispatchers.Default
val MainDispatcher: CoroutineDispatcher = Dispatchers.Main

@Throws(InterruptedException::class)
fun <T> runBlocking(function: suspend CoroutineScope.() -> T): T =
    kotlinx.coroutines.runBlocking { function() }
