/*
 * Declares one no-argument callback with no default; it passes no status value.
 */
package com.alvovia.dropletsdk.Services

interface ConnectionServiceListener {
    fun connectionStatusChanged()
}
