/*
 * Downloads one image on a background thread and writes it to a timestamped file under the app's
 * package folder on external storage. A progress dialog is shown in onPreExecute and hidden in
 * onPostExecute, which then sends the handler an empty message with what 0. By then fileOutPath
 * holds the saved path, or still "" if saving failed.
 */
package com.norvirex.heroeseleven.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;

public class DownloadImage extends AsyncTask<String, Void, Bitmap> {


    Context context;

    private String TAG = "DownloadImage";

    Dialog dialog;

    public String fileOutPath = "";

    Handler handler;

    public DownloadImage(Context ctx, Handler handler) {
        this.context = ctx;
        this.handler=handler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        dialog = Utils.showProgress(context, true);


    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        // Only the first URL argument is used, and null is returned, so onPostExecute never
        // receives the bitmap.
        String url = strings[0];
        Bitmap bitmap = Utils.getBitmapfromUrl(url);
        saveImage(context, bitmap);
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        Utils.hideProgress(dialog);
        handler.sendEmptyMessage(0);
    }

    public void saveImage(Context context, Bitmap bitmap) {
        try {
            String packageName = context.getPackageName();
            File storage = new File(Environment.getExternalStorageDirectory() + File.separator + packageName + File.separator + "tournament" + File.separator);
            storage.mkdirs();
            // The millisecond timestamp keeps names distinct between saves, so the delete below
            // runs only on a clash.
            String fileName = "tour-" + System.currentTimeMillis() + ".jpg";
            File file = new File(storage, fileName);
            if (file.exists())
                file.delete();
            FileOutputStream stream = new FileOutputStream(file);
            // For PNG the quality value 100 is ignored; a null bitmap throws here, the catch below
            // handles it, and fileOutPath is left unchanged.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
            // Passing false as the second argument grants read access to all users, not only the
            // owner.
            file.setReadable(true, false);


            fileOutPath = file.getAbsolutePath();

            Logger.d("path " + file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
