package net.belteria.ticketing.provider.offline

import net.belteria.ticketing.data.LoginParameters

/**
 * Stores the login token on the device.
 */
interface TokenOfflineProvider {

    fun saveLoginParameters(loginParameters: LoginParameters)

    /*** null when nobody is logged in */
    fun readLoginParameters(): LoginParameters?

    fun deleteToken()

    fun hasLoginParameters(): Boolean
}
