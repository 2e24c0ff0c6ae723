/*
 * Multiplies each progress value by 100 and rounds it for the HUD; for example, 0.456 becomes 46.
 */
package com.raltario.Salam.Fragments.Auth

import com.kaopiz.kprogresshud.KProgressHUD
import kotlin.math.roundToInt

class UploadProgressListener(
        private val hud: KProgressHUD
) : (Float) -> Unit {
    override fun invoke(uploadPercentage: Float) {
        hud.setProgress((uploadPercentage*100).roundToInt())
    }
}
