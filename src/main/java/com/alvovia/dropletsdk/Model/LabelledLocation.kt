package com.alvovia.dropletsdk.Model

import c.b.a.g

class LabelledLocation (val name: String, val latitude: Double, val longitude: Double) {

    /**
     * Passes latitude first, then longitude.
     */
    fun location(): g = g(latitude, longitude)

}
