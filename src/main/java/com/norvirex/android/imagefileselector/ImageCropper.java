package com.norvirex.android.imagefileselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;

/**
 * Crops a picture file for an activity or a fragment and writes the result as a JPEG file in the
 * cache folder "images". cropImage cuts the centre of the picture to the aspect of
 * setOutPutAspect (or of setOutPut when no aspect is set); cropImageFreeStyle keeps the whole
 * picture. The result is then fitted into setOutPut: only made smaller, or also made larger when
 * setScale(true). The callback gets the outcome, the source file, the written file and its uri.
 * The crop runs at once, so no other activity is started and onActivityResult has nothing to take.
 */
public class ImageCropper {

    public enum CropperResult { success, error_illegal_input_file, error_illegal_out_file }

    public interface ImageCropperCallback {
        void onCropperCallback(CropperResult result, File srcFile, File outFile, Uri uri);
    }

    private static final String KEY_STATE = "image_cropper_state";

    private final Activity activity;
    private final Fragment fragment;
    private ImageCropperCallback callback;
    private int outWidth;
    private int outHeight;
    private int aspectX;
    private int aspectY;
    private boolean scale;

    public ImageCropper(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public ImageCropper(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    public void setCallback(ImageCropperCallback callback) {
        this.callback = callback;
    }

    public void setOutPut(int width, int height) {
        outWidth = width;
        outHeight = height;
    }

    public void setOutPutAspect(int x, int y) {
        aspectX = x;
        aspectY = y;
    }

    public void setScale(boolean scale) {
        this.scale = scale;
    }

    public void cropImage(File srcFile) {
        // The aspect comes from setOutPutAspect only when both parts are positive. Otherwise the
        // output size is used, and if that is 0 no centre cut is made.
        int ax = aspectX > 0 && aspectY > 0 ? aspectX : outWidth;
        int ay = aspectX > 0 && aspectY > 0 ? aspectY : outHeight;
        crop(srcFile, ax, ay);
    }

    public void cropImageFreeStyle(File srcFile) {
        crop(srcFile, 0, 0);
    }

    private void crop(File srcFile, int ax, int ay) {
        // The output size is the minimum for sampling, so the decoded picture keeps at least that
        // many pixels before the cut.
        Bitmap bitmap = Bitmaps.decode(srcFile, outWidth, outHeight);
        if (bitmap == null) {
            result(CropperResult.error_illegal_input_file, srcFile, null);
            return;
        }
        if (ax > 0 && ay > 0) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // The largest centred rectangle of the aspect ax:ay.
            int cw = Math.min(w, Math.round((float) h * ax / ay));
            // For example, 1200x800 at 1:1 gives cw 800 and ch 800, taken from x 200, y 0.
            int ch = Math.min(h, Math.round((float) cw * ay / ax));
            bitmap = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, Math.max(1, cw), Math.max(1, ch));
        }
        bitmap = Bitmaps.fit(bitmap, outWidth, outHeight, scale);
        // A fragment that is not attached has no context. That is reported as an output error.
        Context context = activity != null ? activity : fragment.getContext();
        if (context == null) {
            result(CropperResult.error_illegal_out_file, srcFile, null);
            return;
        }
        File outFile = Bitmaps.newFile(context, "CROP_");
        try {
            Bitmaps.writeJpeg(bitmap, outFile);
        } catch (IOException e) {
            // Removes whatever part of the file was written before the failure.
            outFile.delete();
            result(CropperResult.error_illegal_out_file, srcFile, null);
            return;
        }
        result(CropperResult.success, srcFile, outFile);
    }

    private void result(CropperResult result, File srcFile, File outFile) {
        if (callback != null) {
            callback.onCropperCallback(result, srcFile, outFile, outFile == null ? null : Uri.fromFile(outFile));
        }
    }

    /** Crops finish inside cropImage, so there is never a pending result. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
        // The position of each value in this array is what onRestoreInstanceState reads back.
        outState.putIntArray(KEY_STATE, new int[]{outWidth, outHeight, aspectX, aspectY, scale ? 1 : 0});
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        int[] state = savedInstanceState == null ? null : savedInstanceState.getIntArray(KEY_STATE);
        // Arrays of any other length are ignored, and the current settings stay.
        if (state != null && state.length == 5) {
            outWidth = state[0];
            outHeight = state[1];
            aspectX = state[2];
            aspectY = state[3];
            scale = state[4] == 1;
        }
    }
}
