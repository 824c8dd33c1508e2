/*
 * Builds the parameters of an XML_RECALCWAYPOINTS_REQUEST from a list of waypoints.
 * appendParameters first lets the parent generator add its own parameters. It then writes each
 * waypoint's date, time, point identifiers and vehicle trip keys under a numbered prefix, and ends
 * with targetPerson. The companion holds a settable default generator that falls back to
 * EFARequestGenerator.default.
 */
package net.belteria.efa.http.generator

import net.belteria.common.http.URLBuilder
import net.belteria.common.util.DateTime
import net.belteria.efa.http.EFARequestGenerator
import net.belteria.efa.model.EFA

/**
 * [EFARequestGenerator] for the XML_RECALCWAYPOINTS_REQUEST.
 */
class RecalcWayPointsRequestGenerator(generator: EFARequestGenerator? = null) :
    EFARequestGenerator(generator) {
    /**
     * Takes the waypoints and the wrapped generator together; wayPoints is assigned after the
     * primary constructor has run.
     */
    constructor(wayPoints: List<WayPoint>, generator: EFARequestGenerator?) : this(generator) {
        this.wayPoints = wayPoints
    }

    /** Waypoints of the route, numbered from 1 in the request parameters. */
    var wayPoints: List<WayPoint> = listOf()

    override val requestName: String = "XML_RECALCWAYPOINTS_REQUEST"

    var targetPerson: String = "ADULT"

    override fun appendParameters(efa: EFA, builder: URLBuilder) {
        super.appendParameters(efa, builder)
        // Index 0 gives the prefix tWP1, index 1 gives tWP2, and so on.
        wayPoints.forEachIndexed { index, wayPoint ->
            val wp = "tWP${index + 1}"
            // Date and time are both rendered in the EFA's time zone, so the same DateTime can
            // yield different values for different EFAs.
            builder.parameters.append("${wp}Date", wayPoint.dateTime.date(efa.timeZone))
            builder.parameters.append("${wp}Time", wayPoint.dateTime.time(efa.timeZone))

            wayPoint.points.forEach { point ->
                point.accuracy?.let {
                    builder.parameters.append("${wp}Accuracy", it.toString())
                }
                point.pointGid?.let {
                    builder.parameters.append("${wp}PointGid", it)
                }
                point.gid?.let {
                    builder.parameters.append("${wp}Gid", it)
                }
            }
            wayPoint.vehicles.forEach { point ->
                builder.parameters.append("${wp}Source", "VEHICLE")
                builder.parameters.append("${wp}TripKey", "${point.systemName}:${point.lineName}:${point.direction}")
            }
        }

        builder.parameters.append("targetPerson", targetPerson)
    }

    data class WayPoint(
        val dateTime: DateTime,
        val points: List<Point>,
        val vehicles: List<Vehicle> = listOf()
    )

    data class Point(
        val accuracy: Int? = null,
        val pointGid: String? = null,
        val gid: String? = null
    )

    data class Vehicle(
        val systemName: String,
        val lineName: String,
        val direction: String,
    )

    companion object {

        private var defaultGenerator: EFARequestGenerator? = null
        /**
         * Setting this to null restores the fallback to EFARequestGenerator.default.
         */
        var default: EFARequestGenerator?
            get() = defaultGenerator ?: EFARequestGenerator.default
            set(newSetting) {
                defaultGenerator = newSetting
            }

        /**
         * The default argument is read on each call, so later changes to default apply.
         */
        fun fromDefault(
            wayPoints: List<WayPoint>,
            generator: EFARequestGenerator? = default
        ): RecalcWayPointsRequestGenerator {
            return RecalcWayPointsRequestGenerator(wayPoints, generator)
        }
    }
}
