/*
 * Background task that downloads the image at its path into subscription_plan.png in the app cache
 * directory, then notifies the listener on the main thread when the attempt is over. The varargs
 * URLs given to execute play no part; the path from the constructor is the only source.
 */
package com.lanrotra;

import android.content.Context;
import android.os.AsyncTask;

import com.lanrotra.api.DownloadCompletionInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadSubscriptionTwoTask extends AsyncTask<URL, Void, Void> {

    public Context mContext;
    public DownloadCompletionInterface downloadCompletionInterface;
    /**
     * Absolute URL of the plan image; anything that does not parse as a URL means no download
     * happens.
     */
    String path;

    public DownloadSubscriptionTwoTask(Context mActiveContext, DownloadCompletionInterface downloadCompletionInterface, String path) {

        this.mContext = mActiveContext;
        this.downloadCompletionInterface = downloadCompletionInterface;
        this.path = path;
    }


    @Override
    protected Void doInBackground(URL... urls) {
        downloadRemoteImage();
        return null;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        // Reports completion, whether the download succeeded or failed, to a set listener.
        if (downloadCompletionInterface != null) {
            downloadCompletionInterface.onDownloadComplete();
        }
    }

    private void downloadRemoteImage() {
        URL imageUrl = null;
        try {
            // A malformed path leaves imageUrl null, and the next block's catch-all then
            // swallows the failure.
            imageUrl = new URL(path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Each run rewrites subscription_plan.png from the start, and both streams are closed by
        // try-with-resources whether or not the copy succeeds.
        try (InputStream is = imageUrl.openConnection().getInputStream();
             FileOutputStream os = new FileOutputStream(new File(mContext.getCacheDir(), "/subscription_plan.png"))) {

            // A 1 KB buffer is filled and written repeatedly, using the count from each read so a
            // short final chunk is copied exactly.
            byte[] buffer = new byte[1024];
            int bytesRead;
            //read from is to buffer
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            os.flush();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}//end of class
