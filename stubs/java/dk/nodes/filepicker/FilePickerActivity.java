// Stand-in for the nodes file picker's FilePickerActivity (dk.nodes.filepicker).
package dk.nodes.filepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the system file chooser (ACTION_GET_CONTENT) for the MIME type in extra "TYPE" (any type
 * when absent) and returns RESULT_OK with the picked file copied into the app's cache, as a file://
 * Uri in the result's data (read with FilePickerUriHelper.getUri), so callers can use uri.getPath()
 * as a file path. Cancel or a failed copy returns RESULT_CANCELED.
 */
public class FilePickerActivity extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        String type = getIntent().getStringExtra("TYPE");
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                .setType(type == null ? "*/*" : type)
                .addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(pick, PICK);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK) return;
        File file = resultCode == RESULT_OK && data != null && data.getData() != null ? copyToCache(data.getData()) : null;
        if (file != null) setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        else setResult(RESULT_CANCELED);
        finish();
    }

    private File copyToCache(Uri uri) {
        if ("file".equals(uri.getScheme())) return new File(uri.getPath());
        File dir = new File(getCacheDir(), "picked");
        if (!dir.isDirectory() && !dir.mkdirs()) return null;
        File file = new File(dir, displayName(uri));
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    private String displayName(Uri uri) {
        String name = null;
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
        } catch (Exception ignored) {
        }
        if (name == null) name = uri.getLastPathSegment();
        // Keep only the last path part and no separators, so the copy stays inside the cache folder.
        name = name == null ? "" : new File(name.replace('\\', '/')).getName();
        return name.isEmpty() || name.equals(".") || name.equals("..") ? "picked_file" : name;
    }
}
