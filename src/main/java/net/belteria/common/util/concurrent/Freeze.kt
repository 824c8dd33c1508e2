package net.belteria.common.util.concurrent

/**
 * Objects are shared between threads as they are on the JVM, so freezing returns the object itself.
 */
fun <T> T.freeze(): T = this
