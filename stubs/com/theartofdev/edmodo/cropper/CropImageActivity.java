/*
 * Stand-in (stubs/) for the image-crop library's screen. It cuts the centred largest region of
 * the asked aspect ratio (the whole picture when none is asked) out of the picture at the intent's
 * uri, writes it as a JPEG into the cache dir and answers RESULT_OK with that file's uri, or
 * CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE when the picture can't be read.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {
    public static final String EXTRA_ASPECT_X = "aspect_x";
    public static final String EXTRA_ASPECT_Y = "aspect_y";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bitmap picture;
            InputStream in = getContentResolver().openInputStream(getIntent().getData());
            try {
                picture = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            int width = picture.getWidth();
            int height = picture.getHeight();
            int aspectX = getIntent().getIntExtra(EXTRA_ASPECT_X, width);
            int aspectY = getIntent().getIntExtra(EXTRA_ASPECT_Y, height);
            if ((long) width * aspectY > (long) height * aspectX) {
                width = height * aspectX / aspectY;
            } else {
                height = width * aspectY / aspectX;
            }
            Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2,
                    (picture.getHeight() - height) / 2, width, height);
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
        }
        finish();
    }
}
