/*
 * Turns distances in meters into display strings, picking miles or kilometres from the default
 * locale's country each time a value is formatted. All three format methods route the number
 * through toDisplayDistance and choose the suffix with their own getDefaultUnits call. Nothing is
 * cached, so a locale change shows up on the next call.
 */
package com.raltario.Salam.Utils

import java.util.Locale

object DistanceFormatter {

    enum class DistanceUnits {
        IMPERIAL,
        METRIC
    }

    fun getDefaultUnits(): DistanceUnits {
        val locale = Locale.getDefault()
        return unitsForLocale(locale)
    }

    /**
     * Formats the distance given an amount in meters.
     */
    fun formatDistance(distanceInM: Float): String {
        return String.format(
            "%.1f ${if (getDefaultUnits() == DistanceUnits.IMPERIAL) "mi" else "km"}",
            toDisplayDistance(distanceInM)
        )
    }

    /**
     * Formats the distance given an amount in meters.
     */
    fun formatDistanceAway(distanceInM: Float): String =
        if (distanceInM < 1000) {
            // Anything under 1000 m is capped to the text for 1 km. For example, 400 m gives "Less
            // than 1.0 km away" in metric or "Less than 0.6 mi away" in imperial.
            String.format("Less than %s away", formatDistance(1000F))
        } else {
            String.format("%s away", formatDistance(distanceInM))
        }

    /**
     * Formats the distance given an amount in meters.
     */
    fun formatDistanceRounded(distanceInM: Float): String {
        return String.format(
            "%.0f ${if (getDefaultUnits() == DistanceUnits.IMPERIAL) "mi" else "km"}",
            toDisplayDistance(distanceInM)
        )
    }

    fun formatCentimeters(centimeters: Long): String {
        return "$centimeters cm"
    }

    fun unitsForLocale(locale: Locale): DistanceUnits {
        // Only these three country codes select IMPERIAL; every other code gives METRIC.
        return when (locale.country) {
            "US", "MM", "LR" -> DistanceUnits.IMPERIAL
            else -> DistanceUnits.METRIC
        }
    }

    fun toDisplayDistance(distanceInM: Float): Float {
        return when (getDefaultUnits()) {
            DistanceUnits.METRIC -> distanceInM / 1e3f
            // Example: 5000 m becomes 5.0 km, then 3.106855, which the %.1f pattern prints as 3.1
            // mi.
            DistanceUnits.IMPERIAL -> distanceInM / 1e3f * 0.621371f
        }
    }
}
