/*
 * Builds a Google Maps marker icon by tinting a drawable resource with a color resource and
 * drawing it into a bitmap at the drawable's intrinsic size. Returns null when the drawable
 * resource cannot be loaded.
 */
package com.raltario.Salam.Utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

object MarkerIconFactory {
    fun createMarkerIcon(
        context: Context, drawableResId: Int,
        colorResId: Int
    ): BitmapDescriptor? {
        var drawable = ContextCompat.getDrawable(context,drawableResId) ?: return null
        val markerDrawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(markerDrawable, ContextCompat.getColor(context,colorResId))
        // The bounds must match the bitmap created below, because a drawable with empty bounds
        // draws nothing onto the canvas.
        markerDrawable.setBounds(
            0,
            0,
            markerDrawable.intrinsicWidth,
            markerDrawable.intrinsicHeight
        )
        // ARGB_8888 keeps an alpha channel, so areas outside the shape stay transparent on the
        // map.
        val bitmap = Bitmap.createBitmap(
            markerDrawable.intrinsicWidth,
            markerDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        markerDrawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }
}
