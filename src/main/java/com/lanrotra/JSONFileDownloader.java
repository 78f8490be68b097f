/*
 * Fetches a remote script file as text off the main thread, then on the main thread cuts two JSON
 * objects out of it by their text markers and stores the values it needs through PrefManager. From
 * those values it builds the CSV and welcome-card image addresses and starts the follow-up
 * download tasks. Only the CSV task receives the completion callback, so the caller hears of
 * success from that task. An empty response or any caught parse failure ends in onDownloadCancel
 * from here instead.
 */
package com.lanrotra;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lanrotra.api.DownloadCompletionInterface;
import com.lanrotra.csvreader.DownloadFilesTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONFileDownloader extends AsyncTask<Void, Void, String> {
    PrefManager prefManager;
    Context mContext;
    public DownloadCompletionInterface downloadCompletionInterface;

    public JSONFileDownloader(Context context, DownloadCompletionInterface downloadCompletionInterface) {
        prefManager = new PrefManager(context);
        this.mContext = context;
        this.downloadCompletionInterface = downloadCompletionInterface;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        URL url = null;
        try {
          url = new URL("https://content.example/app/assets/cvs/APP-LINK.js");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Lines are appended without their line breaks, so the markers and JSON below are searched
        // in one joined string. On an IOException the text read so far is still returned; it may
        // be partial or empty, and empty text is treated as a failure in onPostExecute.
        StringBuilder result = new StringBuilder();
            try (BufferedReader bufferedReader = new BufferedReader(new
                    InputStreamReader(url.openConnection().getInputStream()))) {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    result.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        return result.toString().trim();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (s != null && s.length() > 0) {
            Log.e("JSON data ",s);
            try {
                String platformConfig = s.substring(s.indexOf("PLATFORM_SPECIFIC_CONFIG"));
                // The store links end at the first closing brace after "STORES", inclusive, so
                // that object must hold no nested objects; for example STORES = {"A":"x"} is cut
                // just after its closing brace. A missing marker gives index -1, which makes
                // substring throw.
                String storeLinksJson = s.substring(s.indexOf("STORES"), s.indexOf("}", s.indexOf("STORES")) + 1);

                // Only the exact text "PLATFORM_SPECIFIC_CONFIG =" is stripped, so other spacing
                // before the equals sign leaves the marker in place and parsing fails.
                JSONObject jsonObject = new JSONObject(platformConfig.replace("PLATFORM_SPECIFIC_CONFIG =", ""));
                JSONObject storeLinks = new JSONObject(storeLinksJson.replace("STORES =", ""));
                // Each get below throws JSONException for an absent key, which reaches the catch.
                JSONObject androidConfig = (JSONObject) jsonObject.get("ANDROIDv3");
                prefManager.saveDefaultCategorySession(androidConfig.get("INITIAL_SELECTED_CATEGORY").toString());
                Log.e("object ",androidConfig.get("INITIAL_SELECTED_CATEGORY").toString());
                String csvUrl = "https://content.example/app/assets/cvs/" + androidConfig.get("REAL_3D_CSV_FILE_NAME");
                // UPDATED_AT must match day-month-year with 24-hour time; it is parsed in the
                // device's default time zone and stored as epoch milliseconds.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
                String updatedAt = androidConfig.get("UPDATED_AT").toString();
                prefManager.setCurrentTimeWelcomeReceived(simpleDateFormat.parse(updatedAt).getTime());
                prefManager.saveStoreClassicLink(storeLinks.get("STORECLASSIC_GOOGLE").toString());
                prefManager.saveStoreDollsLink(storeLinks.get("STOREDOLLS_GOOGLE").toString());
                prefManager.saveStoreKidsLink(storeLinks.get("STOREKIDS_GOOGLE").toString());
                prefManager.saveStorePainterLink(storeLinks.get("STOREPAINTER_GOOGLE").toString());
                String welcomeImage = "https://content.example/app/assets/img/helpers/" + androidConfig.get("WELCOME_CARD_FILE_NAME");
                Log.e("pathof csv", csvUrl);
                // The three image tasks run in parallel on the thread pool, while the CSV task is
                // queued with execute on the shared serial executor.
                new DownloadWelcomeCardTask(mContext, null, welcomeImage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL[0]);
                new DownloadSubscriptionTask(mContext, null, "https://content.example/app/assets/img/helpers/Subscribe1.png").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL[0]);
                new DownloadSubscriptionTwoTask(mContext, null, "https://content.example/app/assets/img/helpers/subscription-plans.png").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL[0]);
                new DownloadFilesTask(mContext, downloadCompletionInterface, csvUrl).execute(new URL[0]);

                Log.e("index ",platformConfig);
            } catch (JSONException | ParseException | StringIndexOutOfBoundsException e) {
                // A config without its markers, keys or a valid date downloads nothing.
                e.printStackTrace();
                downloadCompletionInterface.onDownloadCancel();
            }

        } else {
            downloadCompletionInterface.onDownloadCancel();
        }
    }
}
