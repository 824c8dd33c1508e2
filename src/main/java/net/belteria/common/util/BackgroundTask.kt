package net.belteria.common.util

// No background task is requested on this platform; the returned id is always 0.
fun requestBackgroundTask(name: String): ULong = 0uL

/**
 * Nothing to end, because no task is ever started.
 */
fun endBackgroundTask(id: ULong) {}
