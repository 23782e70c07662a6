package com.jalnelin.android.activity.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.jalnelin.android.model.event.EventLogger;

import java.io.IOException;

public class PhotoUtils {

    private static final int DEFAULT_SIZE = 512;

    /**
     * Decodes the photo at path scaled down to about the view's size and turned upright. A camera
     * photo is stored as the sensor took it, so its EXIF orientation is applied; a gallery pick is
     * shown as decoded. A file that can't be decoded leaves the view unchanged.
     */
    public static void scaleAndSetUserAvatar(ImageView imageView, String path, boolean fromGallery) {
        int targetSize = Math.max(imageView.getWidth(), imageView.getHeight());
        if (targetSize <= 0) {
            targetSize = DEFAULT_SIZE;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (Math.min(options.outWidth, options.outHeight) / (sampleSize * 2) >= targetSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return;
        }
        if (!fromGallery) {
            int rotation = getExifRotation(path);
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }
        imageView.setImageBitmap(bitmap);
    }

    private static int getExifRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            EventLogger.logError(e);
            return 0;
        }
    }
}
