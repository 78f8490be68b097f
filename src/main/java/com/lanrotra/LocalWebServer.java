/*
 * Serves files from the app's cache directory over HTTP, mapping each request to a cached file by
 * the last segment of its path. A file that exists is streamed whole as binary with a wildcard
 * CORS header; anything else gets a plain-text 404.
 */
package com.lanrotra;

import android.content.Context;
import android.util.Log;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class LocalWebServer extends NanoHTTPD {
    Context mContext;
    public LocalWebServer(int port,Context mContext) {
        super(port);
        this.mContext=mContext;
    }

    public LocalWebServer(String ip, int port) {
        super(ip, port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        Response response = null;
        Log.e("URL FROM SESSION",session.getUri());
        // Everything up to the last slash is dropped, so "/models/a.glb" looks up "a.glb" directly
        // in the cache directory and folders in the URL are ignored.
        String uri=session.getUri().substring(session.getUri().lastIndexOf('/')+1);
        File file=new File(mContext.getCacheDir()+"/"+uri);
        Log.e("FILE PATH ********** ",file.getAbsolutePath());
        if (file.exists()){

            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file.getAbsolutePath());
                response = newFixedLengthResponse(Response.Status.OK, "application/octet-stream", fileInputStream, file.length());
                response.addHeader("Access-Control-Allow-Origin", "*");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }


        if (response == null) {
            response = newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }
        return response;
    }
}
