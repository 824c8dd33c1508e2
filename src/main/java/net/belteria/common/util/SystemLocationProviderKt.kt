package net.belteria.common.util

/**
 * Module-wide set; providers stay referenced while they are in it.
 */
internal val runningJobs = mutableSetOf<SystemLocationProvider.Listener>()
