/*
 * Sets the HUD to a rounded percentage of the given fraction, so 0.456 shows as 46.
 */
package com.raltario.Salam.Fragments.Chat

import com.kaopiz.kprogresshud.KProgressHUD
import kotlin.math.roundToInt

internal class HudProgressLambda(private val hud: KProgressHUD) : (Float) -> Unit {

    override fun invoke(p1: Float) {
        hud.setProgress((p1 * 100).roundToInt())
    }
}
