package com.alvovia.dropletsdk.Model

import java.util.Date

/**
 * A stored licence signature and the time it was stored.
 */
internal class ActivationData(val signature: String, val dateActivated: Date)
