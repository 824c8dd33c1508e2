/*
 * Stores LoginParameters as a single JSON string in MultiplatformSettings under one fixed key,
 * reads it back, deletes it and reports whether the key exists.
 */
package net.belteria.ticketing.provider.offline

import kotlinx.serialization.encodeToString
import net.belteria.ticketing.jsonTicketingParser
import net.belteria.ticketing.data.LoginParameters
import net.belteria.ticketing.util.MultiplatformSettings

class TokenOfflineProviderImpl : TokenOfflineProvider {

    private val multiplatformSettings = MultiplatformSettings()
    private val loginParametersStorageKey = "loginParametersStorageKey"

    override fun saveLoginParameters(loginParameters: LoginParameters) {
        multiplatformSettings.setString(loginParametersStorageKey, jsonTicketingParser.encodeToString(loginParameters))
    }

    override fun readLoginParameters(): LoginParameters?{
        // An empty stored string is treated as nothing saved and yields null.
        multiplatformSettings.getString(loginParametersStorageKey, "").let {strLoginParameters ->
            if(strLoginParameters.isNotEmpty()){
                return jsonTicketingParser.decodeFromString(LoginParameters.serializer(), strLoginParameters)
            }
            return null
        }
    }

    override fun deleteToken(){
        multiplatformSettings.remove(loginParametersStorageKey)
    }

    override fun hasLoginParameters(): Boolean{
       // Checks only that the key exists, so this can be true while readLoginParameters returns
       // null for an empty stored string.
       return multiplatformSettings.contains(loginParametersStorageKey)
    }
}
