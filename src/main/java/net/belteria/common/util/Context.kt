package net.belteria.common.util

/**
 * The platform context that the sensor, location and device classes work with.
 */
class Context(val ctx: android.content.Context)
