// Stand-in for Android-Image-Cropper's CropImageActivity (not served): shows the picked image with
// Crop and Cancel. Crop writes the centred part of the asked aspect ratio, resized and compressed
// as asked, to a cache file and returns its uri as the result CropImage.getActivityResult reads.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        cropImageView = new CropImageView(this);
        root.addView(cropImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndFinish();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(crop, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        setContentView(root);

        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        try {
            InputStream stream = getContentResolver().openInputStream(source);
            // Decodes the whole image at full size on the main thread, where the library decodes a
            // sampled bitmap in the background.
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            if (bitmap == null) {
                throw new IllegalArgumentException("Not an image: " + source);
            }
            // EXIF orientation is not applied, so a photo stored sideways shows and crops as
            // stored; the library turns it upright first.
            cropImageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            finishWithError(e);
        }
    }

    private void cropAndFinish() {
        Intent intent = getIntent();
        try {
            Bitmap cropped = cropImageView.getCroppedImage(
                    intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0),
                    intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0),
                    intent.getIntExtra(CropImage.EXTRA_REQ_WIDTH, 0),
                    intent.getIntExtra(CropImage.EXTRA_REQ_HEIGHT, 0),
                    (CropImageView.RequestSizeOptions) intent.getSerializableExtra(CropImage.EXTRA_REQ_OPTIONS));
            Bitmap.CompressFormat format = (Bitmap.CompressFormat) intent.getSerializableExtra(CropImage.EXTRA_FORMAT);
            if (format == null) {
                format = Bitmap.CompressFormat.JPEG;
            }
            File file = File.createTempFile("cropped", format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg", getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            cropped.compress(format, intent.getIntExtra(CropImage.EXTRA_QUALITY, 90), out);
            out.close();

            Intent result = new Intent();
            result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file));
            setResult(RESULT_OK, result);
            finish();
        } catch (Exception e) {
            finishWithError(e);
        }
    }

    private void finishWithError(Exception error) {
        Intent result = new Intent();
        result.putExtra(CropImage.EXTRA_ERROR, error);
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        finish();
    }
}
