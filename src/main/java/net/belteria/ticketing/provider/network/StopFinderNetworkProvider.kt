/*
 * Declares free-text stop lookup in a suspending form and a blocking form that may throw
 * InterruptedException or return null, plus the mutable EFA settings and extra parameters that
 * implementations read.
 */
package net.belteria.ticketing.provider.network

import kotlinx.serialization.Serializable
import net.belteria.efa.model.EFA
import net.belteria.efa.model.Location

@Serializable
abstract class StopFinderNetworkProvider {

    abstract suspend fun requestStopsWithText(searchText: String): List<Location>
    @Throws(InterruptedException::class)
    abstract fun requestStopsWithTextSync(searchText: String): List<Location>?

    abstract var additionalParameters: MutableMap<String, String>

    abstract var efa: EFA

    companion object
}
