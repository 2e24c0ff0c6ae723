// Stand-in for Android-Image-Cropper's CropImageView (not served): shows the image and cuts the
// largest centred window of the asked aspect ratio out of it. Carries the members the app calls
// (RequestSizeOptions) and what CropImageActivity needs.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum RequestSizeOptions {
        /**
         * Only RESIZE_INSIDE exists here; the library also offers NONE, SAMPLING, RESIZE_FIT and
         * RESIZE_EXACT.
         */
        RESIZE_INSIDE
    }

    private Bitmap bitmap;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    /**
     * The centred part of the image with the ratio aspectX:aspectY (the whole image when either is
     * 0), scaled down to fit inside reqWidth x reqHeight for RESIZE_INSIDE.
     */
    Bitmap getCroppedImage(int aspectX, int aspectY, int reqWidth, int reqHeight, RequestSizeOptions options) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if (width * aspectY > height * aspectX) {
                width = height * aspectX / aspectY;
            } else {
                height = width * aspectY / aspectX;
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, Math.max(width, 1), Math.max(height, 1));
        if (options == RequestSizeOptions.RESIZE_INSIDE && reqWidth > 0 && reqHeight > 0
                && (cropped.getWidth() > reqWidth || cropped.getHeight() > reqHeight)) {
            float scale = Math.min(reqWidth / (float) cropped.getWidth(), reqHeight / (float) cropped.getHeight());
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropped.getWidth() * scale)),
                    Math.max(1, Math.round(cropped.getHeight() * scale)), true);
        }
        return cropped;
    }
}
