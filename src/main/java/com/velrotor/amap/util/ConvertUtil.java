package com.velrotor.amap.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Image helpers for marker icons sent from JavaScript.
 */
public class ConvertUtil {

    /**
     * Decodes a base64 data URI (data:image/png;base64,...) or reads an image file path. Returns
     * null when the string cannot be decoded.
     */
    public static Bitmap convertToBitmap(String image) {
        if (image == null) {
            return null;
        }
        try {
            if (image.startsWith("data:")) {
                // Everything after the first comma is the payload. If there is no comma, indexOf
                // returns -1 and substring(0) decodes the whole string.
                byte[] bytes = Base64.decode(image.substring(image.indexOf(',') + 1), Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            return BitmapFactory.decodeFile(image);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Scales the bitmap to width x height pixels; a null bitmap stays null.
     */
    public static Bitmap imageScale(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        // filter=true gives smoother scaling.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
