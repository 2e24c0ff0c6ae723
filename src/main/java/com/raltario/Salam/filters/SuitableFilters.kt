/*
 * Persists the chosen prayer options as a string set in the SharedPreferences file
 * "SuitableFilters" and reads them back checked against AppConfig.prayerOptions;
 * selectedFilterData and Filters.list both return the same filters value.
 */
package com.raltario.Salam.filters

import android.content.Context
import com.raltario.Salam.AppConfig
import com.raltario.Salam.MainApplication

/**
 * The prayer habits (entries of AppConfig.prayerOptions) the user wants to see, kept on the device.
 * All of them until the user picks.
 */
object SuitableFilters {

    private val preferences
        get() = MainApplication.getAppContext().getSharedPreferences("SuitableFilters", Context.MODE_PRIVATE)

    /**
     * The selection, in the order of AppConfig.prayerOptions.
     */
    var filters: List<String>
        get() {
            // Only a missing key means all options; a saved empty set gives an empty list.
            val saved = preferences.getStringSet("filters", null) ?: return AppConfig.prayerOptions
            // Filtering the options by the saved set restores their order, which a set does not
            // keep, and drops saved entries no longer among the options, e.g. saved {b, a} with
            // options [a, b, c] gives [a, b].
            return AppConfig.prayerOptions.filter { saved.contains(it) }
        }
        set(value) {
            preferences.edit().putStringSet("filters", value.toSet()).apply()
        }

    fun selectedFilterData(): List<String> = filters

    object Filters {
        fun list(): List<String> = filters
    }
}
