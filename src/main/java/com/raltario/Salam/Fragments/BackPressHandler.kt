/*
 * Returning false leaves the press to the activity's usual back handling.
 */
package com.raltario.Salam.Fragments

/**
 * A fragment that wants the hardware back press first. LaunchActivity asks it before its own
 * handling; true means the press was consumed.
 */
interface BackPressHandler {
    fun onBackPressed(): Boolean
}
