// Stand-in for the photo-editor SDK's decoder (not served): it decodes a picture scaled to fit.
package com.aviary.android.feather.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

public class DecodeUtils {

    /**
     * Decodes the picture at uri, scaled down to fit maxWidth x maxHeight with its aspect kept;
     * null when it can't be read.
     */
    public static Bitmap decode(Context context, Uri uri, int maxWidth, int maxHeight, ImageInfo info) {
        Bitmap picture;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            picture = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
        if (picture == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min((float) maxWidth / picture.getWidth(), (float) maxHeight / picture.getHeight()));
        if (scale == 1f) {
            return picture;
        }
        return Bitmap.createScaledBitmap(picture, Math.max(1, Math.round(picture.getWidth() * scale)),
                Math.max(1, Math.round(picture.getHeight() * scale)), true);
    }
}
