/*
 * Gender codes work as bit flags: both (3) contains male because 3 and 1 gives 1, and from returns
 * null for a null or unknown code.
 */
package com.alvovia.dropletsdk.Model

/**
 * Stored as rawValue in users/$uid/filters/gender and filters/interestedIn. interestedIn may hold
 * both, which contains male and female.
 */
enum class Gender(val rawValue: Long) {
    male(1),
    female(2),
    both(3);

    infix fun contains(gender: Gender): Boolean = rawValue and gender.rawValue == gender.rawValue

    companion object {
        fun from(rawValue: Long?): Gender? = values().firstOrNull { it.rawValue == rawValue }
    }
}
