/*
 * Declares a single no-argument callback, userUpdated, that every implementer must provide.
 */
package com.alvovia.dropletsdk.Model

interface UserListener {
    fun userUpdated()
}
