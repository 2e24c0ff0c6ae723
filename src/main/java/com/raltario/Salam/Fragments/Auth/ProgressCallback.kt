/*
 * Converts a progress fraction to a whole percentage for the HUD; for example, 0.456 becomes 46.
 */
package com.raltario.Salam.Fragments.Auth

import com.kaopiz.kprogresshud.KProgressHUD
import kotlin.math.roundToInt

class ProgressCallback(private val hud: KProgressHUD) : (Float) -> Unit {
    override fun invoke(progress: Float) {
        hud.setProgress((100f * progress).roundToInt())
    }
}
