/*
 * Writes a bitmap as a PNG into a subfolder of Pictures in shared storage off the main thread. It
 * hands the resulting Uri, or null on failure, to a ScreenshotImageProcessed callback on the main
 * thread. On Android 10 and later the image goes through MediaStore with a relative path; on older
 * versions it is written as a plain file and exposed through a FileProvider Uri. Either way, a
 * media-scan broadcast follows a successful write.
 */
package com.lanrotra;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class SaveScreenshotToGallery extends AsyncTask<Bitmap, Void, Uri> {
    private ScreenshotImageProcessed screenshotImageProcessed;
    /**
     * A weak reference does not keep the context alive while the task runs.
     */
    private WeakReference<Context> weakReference;
    private String fileName;
    public SaveScreenshotToGallery(WeakReference<Context> context, ScreenshotImageProcessed screenshotImageProcessed, String fileName) {
        this.screenshotImageProcessed = screenshotImageProcessed;
        this.fileName = fileName;
        this.weakReference = context;
    }

    @Override
    protected Uri doInBackground(Bitmap... bitmaps) {
        // Only the first bitmap passed to execute is saved.
        Bitmap bitmap = bitmaps[0];
        FileOutputStream out = null;
        boolean saved = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = weakReference.get().getContentResolver();

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Color Minis");
            // The new row gets the given display name in a subfolder of Pictures; if compression
            // then fails, the row is deleted so no empty entry is left.
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            OutputStream fos = null;
            try {
                fos = resolver.openOutputStream(imageUri);
                // The quality argument is ignored for PNG, which is lossless, so 0 does not lower
                // image quality.
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
                if (!saved) {
                    fos.flush();
                    fos.close();
                    resolver.delete(imageUri, null, null);
                    return null;
                }
                fos.flush();
                fos.close();
                galleryAddPic(null, imageUri);
                return imageUri;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        } else {
            // mkdir creates only the last folder, so this relies on the public Pictures directory
            // already existing.
            File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Color Minis");
            if (!directory.exists()) {
                directory.mkdir();
            }
            File file = new File(directory, fileName);

            try {
                out = new FileOutputStream(file);
                saved=bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
                if (!saved) {
                    out.flush();
                    out.close();
                    return null;
                }
                out.flush();
                out.close();
                galleryAddPic(file.getAbsolutePath(), null);
                return FileProvider.getUriForFile(weakReference.get(), "com.colorminis.dolls.fileprovider", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

    }

    private Bitmap takeScreenshot(View v1) {
        v1.setDrawingCacheEnabled(true);
        v1.buildDrawingCache(true);
        Bitmap bmp = Bitmap.createBitmap(v1.getDrawingCache());
        v1.setDrawingCacheEnabled(false);
        return bmp;
    }

    /**
     * Runs on the main thread and delivers null for any failed save, so the callback must handle a
     * null Uri.
     */
    @Override
    protected void onPostExecute(Uri uri) {
        super.onPostExecute(uri);
        if (screenshotImageProcessed != null) {
            screenshotImageProcessed.screenShotImageProcessed(uri);
        }
    }
    /**
     * Scans the MediaStore Uri when one is given, otherwise a file Uri built from the path; only
     * one of the two arguments is used.
     */
    private void galleryAddPic(String currentPhotoPath, Uri imageUri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        if (imageUri != null) {
            mediaScanIntent.setData(imageUri);
        } else {
            File f = new File(currentPhotoPath);
            mediaScanIntent.setData(Uri.fromFile(f));
        }
        weakReference.get().sendBroadcast(mediaScanIntent);
    }
}
