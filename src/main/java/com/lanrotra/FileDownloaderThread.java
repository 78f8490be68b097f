/*
 * Runnable that caches one remote file by name in the app cache directory and then posts a message
 * to a Handler, with its thread number as the message's what value and "Thread Completed" as its
 * object. The message is posted after the download returns, whether a file was stored, skipped or
 * failed, so receivers can count completions but not successes.
 */
package com.lanrotra;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class FileDownloaderThread implements Runnable {

    public static final String TAG = "FileDownloaderThread";
    Handler mHandler;
    int mThreadNo;
    String mImageUrl;
    Context mContext;

    /**
     * Leaves every field null or zero; run relies on the context, URL and handler that the
     * four-argument constructor sets.
     */
    public FileDownloaderThread() {

    }
    public FileDownloaderThread(Context context, int threadNo, String imageUrl, Handler handler) {
        mContext = context;
        mThreadNo = threadNo;
        mHandler = handler;
        mImageUrl = imageUrl;
    }

    @Override
    public void run() {
        Log.i(TAG, "Starting Thread : " + mThreadNo);

        downloadFile(mImageUrl);
        sendMessage(mThreadNo, "Thread Completed");
        Log.i(TAG, "Thread Completed " + mThreadNo);
    }

    public void sendMessage(int threadNo, String message) {

        Message msg = mHandler.obtainMessage(threadNo, message);
        msg.sendToTarget();
    }


    private void downloadFile(String imageUrl) {
        int count;
        try {

            // The file name is the text after the last slash: ".../icons/car.png" becomes
            // "car.png".
            String imageName = imageUrl.substring(imageUrl.lastIndexOf('/')+1);

            File imageFile = new File(mContext.getCacheDir(),imageName);

            // A file already cached under that name is kept and not downloaded again.
            if (!imageFile.exists()) {

                URL urlImage = new URL(imageUrl);
                // Written beside the cache file and renamed only when whole, so a failed download
                // leaves no file that a later run would keep.
                File outputFile = new File(mContext.getCacheDir(), imageName + ".part");
                try (InputStream inputStream = urlImage.openStream();
                     FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                    byte data[] = new byte[1024];
                    while ((count = inputStream.read(data)) != -1) {
                        outputStream.write(data, 0, count);
                    }
                    outputStream.flush();
                }
                outputFile.renameTo(imageFile);

            }

        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
