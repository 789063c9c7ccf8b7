package com.norvirex.android.imagefileselector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Reading, resizing and writing the image files of the selector and the cropper. */
final class Bitmaps {

    private Bitmaps() {
    }

    /** A new file name in the app's cache folder "images" (which its FileProvider shares). */
    static File newFile(Context context, String prefix) {
        File dir = new File(context.getCacheDir(), "images");
        // The result of mkdirs is not checked. A folder that cannot be made shows up as an
        // IOException when the file is written.
        dir.mkdirs();
        // Names differ only by the millisecond. Two files with the same prefix made in the same
        // millisecond get the same name.
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    static void copy(InputStream in, File out) throws IOException {
        // Both streams are closed on leaving, including the caller's stream.
        try (InputStream input = in; OutputStream output = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                output.write(buffer, 0, n);
            }
        }
    }

    /**
     * The picture of a file, upright as its EXIF orientation says, read at the smallest power-of-two
     * reduction that still leaves it at least minWidth x minHeight (full size when those are 0);
     * null when the file is not an image.
     */
    static Bitmap decode(File file, int minWidth, int minHeight) {
        if (file == null || !file.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight and returns no bitmap. Non-images leave them
        // at 0 or less.
        options.inJustDecodeBounds = true;
        read(file, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int rotation = rotation(file);
        // For 90 and 270 the stored sides are swapped, so the sample size is chosen against the
        // upright picture.
        int w = rotation % 180 == 0 ? options.outWidth : options.outHeight;
        int h = rotation % 180 == 0 ? options.outHeight : options.outWidth;
        int sample = 1;
        // For example, 4000x3000 with a minimum of 1000x700: sample 2 gives 2000x1500, 4 gives
        // 1000x750, and 8 gives 500x375, which is too small. So the sample is 4.
        while (minWidth > 0 && minHeight > 0 && w / (sample * 2) >= minWidth && h / (sample * 2) >= minHeight) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = read(file, options);
        if (bitmap == null || rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Decodes through a plain stream rather than a file descriptor. */
    private static Bitmap read(File file, BitmapFactory.Options options) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static int rotation(File file) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            // From N on, EXIF is read from the stream. Before N, it is read by path.
            ExifInterface exif = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new ExifInterface(in)
                    : new ExifInterface(file.getPath());
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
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
            // An unreadable EXIF block counts as no rotation.
            return 0;
        }
    }

    /**
     * The bitmap resized to fit inside maxWidth x maxHeight keeping its proportions: made smaller
     * when it is larger, and made larger too when enlarge is set. Unchanged when a bound is 0.
     */
    static Bitmap fit(Bitmap bitmap, int maxWidth, int maxHeight, boolean enlarge) {
        if (maxWidth <= 0 || maxHeight <= 0) {
            return bitmap;
        }
        // For example, 2000x1000 into 1000x1000 gives a ratio of 0.5, so the result is 1000x500.
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (ratio == 1f || (ratio > 1f && !enlarge)) {
            return bitmap;
        }
        // Never less than 1 px, so a very thin picture does not round a side down to 0.
        int w = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int h = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    static void writeJpeg(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("could not encode " + file);
            }
        }
    }
}
