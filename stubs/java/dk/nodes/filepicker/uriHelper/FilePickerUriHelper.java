// Stand-in for the nodes file picker's uriHelper.FilePickerUriHelper (dk.nodes.filepicker.uriHelper).
package dk.nodes.filepicker.uriHelper;

import android.content.Intent;
import android.net.Uri;

/** Reads the picked file's Uri from a FilePickerActivity result. */
public class FilePickerUriHelper {
    public static Uri getUri(Intent data) {
        return data == null ? null : data.getData();
    }
}
