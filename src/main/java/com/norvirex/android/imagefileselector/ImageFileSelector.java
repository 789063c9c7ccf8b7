/*
 * Gets a picture from the gallery or the camera. selectImage and takePhoto start another app
 * through start(), which calls startActivityForResult on a Fragment or an Activity host. The host
 * must pass its onActivityResult and onRequestPermissionsResult here, and the request codes tell
 * the flows apart. A picked uri is copied into a PICK_ file and the camera writes into an IMG_
 * file; both go through deliver(), which decodes, reduces and writes a SEL_ file for onSuccess,
 * and the source file is deleted afterwards. photoFile links takePhoto to its result and survives
 * onSaveInstanceState; waitingForPermission links a permission request to its answer.
 */
package com.norvirex.android.imagefileselector;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Gets a picture from the gallery (selectImage) or the camera (takePhoto) for an activity or a
 * fragment, which starts the other app for a result and hands its onActivityResult (and
 * onRequestPermissionsResult) here. The picture is reduced to fit setOutPutImageSize, written to a
 * JPEG file in the cache folder "images", and that file's path goes to Callback.onSuccess; a pick
 * that gives no picture, or a refused camera permission, calls onError.
 *
 * The camera writes through the app's FileProvider (authority: package name + ".provider"), which
 * must share the cache folder.
 */
public class ImageFileSelector {

    /**
     * onSuccess gets the path of a new SEL_ JPEG file, which this class does not delete; onError
     * carries no reason.
     */
    public interface Callback {
        void onSuccess(String file);

        void onError();
    }

    /**
     * Distinct codes let onActivityResult and onRequestPermissionsResult tell the flows apart; any
     * other code is ignored there.
     */
    private static final int REQUEST_SELECT_IMAGE = 0x3A1;
    private static final int REQUEST_TAKE_PHOTO = 0x3A2;
    private static final int REQUEST_CAMERA_PERMISSION = 0x3A3;
    private static final String KEY_PHOTO = "image_file_selector_photo";
    private static final String KEY_WIDTH = "image_file_selector_width";
    private static final String KEY_HEIGHT = "image_file_selector_height";

    /**
     * Used when results come back; take() uses the host's own context instead.
     */
    private final Context context;
    private Callback callback;
    private int outWidth;
    private int outHeight;
    /**
     * The camera's target file between take() and the REQUEST_TAKE_PHOTO result; null when no
     * photo is pending.
     */
    private File photoFile;
    /**
     * The Activity or Fragment that asked for CAMERA, kept so a grant can restart take() with it;
     * this field is not saved in instance state.
     */
    private Object waitingForPermission;

    public ImageFileSelector(Context context) {
        this.context = context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** The largest size of the picture handed back; 0 keeps its own size. */
    public void setOutPutImageSize(int width, int height) {
        outWidth = width;
        outHeight = height;
    }

    public void selectImage(Activity activity) {
        select(activity);
    }

    public void selectImage(Fragment fragment) {
        select(fragment);
    }

    public void takePhoto(Activity activity) {
        take(activity);
    }

    public void takePhoto(Fragment fragment) {
        take(fragment);
    }

    private void select(Object host) {
        // GET_CONTENT with OPENABLE asks only for items that can be opened as a stream, which
        // onActivityResult reads.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        start(host, intent, REQUEST_SELECT_IMAGE);
    }

    private void take(Object host) {
        Context c = contextOf(host);
        // A Fragment without a context cannot start the camera, so this is reported through
        // onError.
        if (c == null) {
            error();
            return;
        }
        // An app that declares CAMERA may only start the camera once it is granted.
        if (declares(c, Manifest.permission.CAMERA)
                && ContextCompat.checkSelfPermission(c, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // After the request, take() stops here; onRequestPermissionsResult restarts it on a
            // grant.
            waitingForPermission = host;
            String[] permissions = {Manifest.permission.CAMERA};
            // A Fragment host makes the request itself, so the answer reaches the fragment's
            // onRequestPermissionsResult.
            if (host instanceof Fragment) {
                ((Fragment) host).requestPermissions(permissions, REQUEST_CAMERA_PERMISSION);
            } else {
                ActivityCompat.requestPermissions((Activity) host, permissions, REQUEST_CAMERA_PERMISSION);
            }
            return;
        }
        Uri uri;
        try {
            // The file is made in the cache folder "images", which the provider must share for
            // getUriForFile to succeed.
            photoFile = Bitmaps.newFile(c, "IMG_");
            uri = FileProvider.getUriForFile(c, c.getPackageName() + ".provider", photoFile);
        } catch (IllegalArgumentException e) {
            photoFile = null;
            error();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write to and read the content uri through this app's provider.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(host, intent, REQUEST_TAKE_PHOTO);
    }

    private void start(Object host, Intent intent, int requestCode) {
        try {
            if (host instanceof Fragment) {
                ((Fragment) host).startActivityForResult(intent, requestCode);
            } else {
                ((Activity) host).startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            // When no app handles the intent, the callback gets onError.
            error();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_IMAGE) {
            Uri uri = data == null ? null : data.getData();
            // A cancelled pick, a result without a uri, or a missing context ends in onError.
            if (resultCode != Activity.RESULT_OK || uri == null || context == null) {
                error();
                return;
            }
            // The stream is copied to a file because Bitmaps.decode opens the file several times:
            // for its bounds, for its EXIF orientation and for its pixels.
            File picked = Bitmaps.newFile(context, "PICK_");
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                // openInputStream may return null; that case is handled like a read failure.
                if (in == null) {
                    throw new IOException("no stream for " + uri);
                }
                Bitmaps.copy(in, picked);
            } catch (IOException | SecurityException e) {
                picked.delete();
                error();
                return;
            }
            deliver(picked);
            // The copy is deleted whether deliver() succeeded or not; only the SEL_ file remains.
            picked.delete();
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            File taken = photoFile;
            // Cleared before the checks, so a later result cannot reuse a file that was already
            // handled.
            photoFile = null;
            // length() is also 0 for a missing file, so a camera that returned OK without writing
            // counts as a failure.
            if (resultCode != Activity.RESULT_OK || taken == null || taken.length() == 0) {
                error();
                return;
            }
            deliver(taken);
            taken.delete();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        Object host = waitingForPermission;
        waitingForPermission = null;
        // An empty grantResults, as on an interrupted request, counts as refused.
        if (host != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            take(host);
        } else {
            error();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (photoFile != null) {
            // The camera can run long enough for the host to be recreated, so the pending file's
            // path is kept for onRestoreInstanceState.
            outState.putString(KEY_PHOTO, photoFile.getPath());
        }
        outState.putInt(KEY_WIDTH, outWidth);
        outState.putInt(KEY_HEIGHT, outHeight);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        String photo = savedInstanceState.getString(KEY_PHOTO);
        photoFile = photo == null ? null : new File(photo);
        // Missing keys keep the current sizes.
        outWidth = savedInstanceState.getInt(KEY_WIDTH, outWidth);
        outHeight = savedInstanceState.getInt(KEY_HEIGHT, outHeight);
    }

    /** Writes the picture of source, fitted to the output size, to a new file for the callback. */
    private void deliver(File source) {
        Context c = context;
        // Decodes at a power-of-two reduction. For a 4000x3000 photo and an output of 1000x800,
        // sample 2 gives 2000x1500, because sample 4 would give 1000x750, below 800. fit then
        // scales by min(0.5, 0.533) = 0.5, giving 1000x750.
        Bitmap bitmap = Bitmaps.decode(source, outWidth, outHeight);
        if (bitmap == null || c == null) {
            error();
            return;
        }
        File out = Bitmaps.newFile(c, "SEL_");
        try {
            // enlarge is false, so a picture smaller than the output size keeps its own size.
            Bitmaps.writeJpeg(Bitmaps.fit(bitmap, outWidth, outHeight, false), out);
        } catch (IOException e) {
            error();
            return;
        }
        if (callback != null) {
            callback.onSuccess(out.getPath());
        }
    }

    private void error() {
        if (callback != null) {
            callback.onError();
        }
    }

    private Context contextOf(Object host) {
        // Any host that is not a Fragment is cast to Context; for an Activity that is the activity
        // itself.
        return host instanceof Fragment ? ((Fragment) host).getContext() : (Context) host;
    }

    private static boolean declares(Context context, String permission) {
        try {
            // Reads the permissions listed in the app's own manifest; an unknown package counts as
            // not declaring the permission.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
