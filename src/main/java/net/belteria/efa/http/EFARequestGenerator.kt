package net.belteria.efa.http

import net.belteria.common.http.URLBuilder
import net.belteria.efa.model.EFA
import net.belteria.efa.model.FromEfa

/**
 * Base of every EFA request generator. Built from another generator r, it copies r's shared
 * settings; subclasses name the request and add their own parameters after these.
 */
open class EFARequestGenerator(r: EFARequestGenerator? = null) {

    /**
     * Empty in the base; each request subclass overrides it with the name passed to the URL
     * builder.
     */
    open val requestName: String = ""

    /** The answer's format; empty sends no outputFormat. */
    var outputFormat = "rapidJSON"

    /** The coordinate system, sent as coordOutputFormat and after each coordinate sent. */
    var mapName = "WGS84[dd.ddddd]"

    var isLocationServerActive = false

    /**
     * Copies only these three settings; requestName always comes from the subclass, never from r.
     */
    init {
        r?.let {
            outputFormat = it.outputFormat
            mapName = it.mapName
            isLocationServerActive = it.isLocationServerActive
        }
    }

    /**
     * Subclasses call super first, so these shared parameters come before their own; an empty or
     * false setting sends nothing.
     */
    open fun appendParameters(efa: EFA, builder: URLBuilder) {
        if (outputFormat.isNotEmpty()) builder.parameters.append("outputFormat", outputFormat)
        if (mapName.isNotEmpty()) builder.parameters.append("coordOutputFormat", mapName)
        if (isLocationServerActive) builder.parameters.append("locationServerActive", "1")
    }

    /** The finished request URL for efa: its protocol, host, port and path, the request name and the parameters. */
    fun url(efa: EFA): String {
        val builder = URLBuilder.FromEfa(efa, requestName)
        appendParameters(efa, builder)
        return builder.buildString()
    }

    /**
     * Generators copy these values when they are built, so changing default later leaves existing
     * generators unchanged.
     */
    companion object {
        /** The settings the generators' own defaults fall back to. */
        var default = EFARequestGenerator()
    }
}
