/*
 * Lists marital statuses, each with the raw string stored under marital_status and a localized
 * display name from string resources. fromRawValue maps stored strings back to a status and
 * fromPrettyName does the same for displayed text. Both return null when nothing matches, and
 * fromPrettyName also returns null for a null name.
 */
package com.raltario.Salam.Model

import com.raltario.Salam.MainApplication
import com.raltario.Salam.R

enum class MaritalStatus(val rawValue: String) {
    NEVER_MARRIED("never_married"),
    DIVORCED("divorced"),
    WIDOWED("widowed");

    /**
     * The name is read from resources on each access, so it follows the current locale, and
     * fromPrettyName compares against these same strings.
     */
    val prettyName: String
        get() = when (this) {
            NEVER_MARRIED -> MainApplication.instance.resources.getString(R.string.MARITAL_STATUS_NEVER_MARRIED)
            DIVORCED -> MainApplication.instance.resources.getString(R.string.MARITAL_STATUS_DIVORCED)
            WIDOWED -> MainApplication.instance.resources.getString(R.string.MARITAL_STATUS_WIDOWED)
        }

    companion object {
        fun fromPrettyName(prettyName: String?): MaritalStatus? {
            return when (prettyName) {
                NEVER_MARRIED.prettyName -> NEVER_MARRIED
                DIVORCED.prettyName -> DIVORCED
                WIDOWED.prettyName -> WIDOWED
                else -> null
            }
        }

        fun fromRawValue(rawValue: String): MaritalStatus? {
            return values().firstOrNull { it.rawValue == rawValue }
        }
    }
}
