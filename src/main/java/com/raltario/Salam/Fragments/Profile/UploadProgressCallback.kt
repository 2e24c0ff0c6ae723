/*
 * Logs upload progress and passes it to the HUD as a rounded percentage, so 0.456 becomes 46.
 */
package com.raltario.Salam.Fragments.Profile

import android.util.Log
import com.kaopiz.kprogresshud.KProgressHUD
import kotlin.math.roundToInt

internal class UploadProgressCallback(private val progressHud: KProgressHUD) : (Float) -> Unit {
    override fun invoke(progress: Float) {
        Log.d("DropletDebug", "Image Upload Progress: $progress")
        progressHud.setProgress((progress * 100).roundToInt())
    }
}
