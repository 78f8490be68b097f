/*
 * Fetches a CSV from the URL string given to the constructor, rebuilds the local product table
 * from it, and then reports the outcome to a callback. onPreExecute opens a DBManager on the main
 * thread. doInBackground reads and parses the CSV and, only if the whole read succeeds, clears the
 * table and inserts one row per data line. onPostExecute closes the database and calls
 * onDownloadComplete or onDownloadCancel. The URL arguments passed to execute are not read; the
 * stored path string is used instead.
 */
package com.lanrotra.csvreader;

import android.content.Context;
import android.os.AsyncTask;

import com.lanrotra.api.DownloadCompletionInterface;
import com.lanrotra.database.DBManager;
import com.lanrotra.models.CSVModel;
import com.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadFilesTask extends AsyncTask<URL, Void, List<String[]>> {

    /**
     * Full URL of the CSV as text, turned into a URL only when the background work starts.
     */
    String pathOfCSV;
    public Context mContext;
    public DownloadCompletionInterface downloadCompletionInterface;
    public DBManager dbManager;

    public DownloadFilesTask(Context context, DownloadCompletionInterface downloadCompletionInterface, String path) {
        this.mContext = context;
        this.downloadCompletionInterface = downloadCompletionInterface;
        this.pathOfCSV = path;
    }

    @Override
    protected List<String[]> doInBackground(URL... urls) {
        return downloadRemoteTextFileContent();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The database is opened here, before doInBackground runs, because the background step
        // clears and fills it through this same manager.
        dbManager = new DBManager(mContext);
        dbManager.open();
    }

    @Override
    protected void onPostExecute(List<String[]> response) {
        // The database is closed first whatever the outcome. A non-null result then gets
        // onDownloadComplete and a null one gets onDownloadCancel; with no listener nothing is
        // called.
        dbManager.close();
        if (response != null
                && downloadCompletionInterface != null) {
            downloadCompletionInterface.onDownloadComplete();
        } else if (downloadCompletionInterface != null) {
            downloadCompletionInterface.onDownloadCancel();
        }
    }

    /**
     * Downloads the remote CSV file by its URL and, once it is read whole, replaces the database's
     * rows with its data rows; returns null, keeping the old rows, when the download fails
     */
    private List<String[]> downloadRemoteTextFileContent() {
        // Never filled; its only role is to be a non-null result, which onPostExecute reads as
        // success.
        List<String[]> list = new ArrayList<>();
        List<CSVModel> models = new ArrayList<>();
        URL url = null;
        try {
            url = new URL(pathOfCSV);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Try-with-resources closes both readers even when reading stops part way.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream()));
             CSVReader reader = new CSVReader(r)) {

            String[] nextLine;
            while ((nextLine = reader.readNext()) != null) {
                System.out.println(nextLine[0] + nextLine[1] + "etc...");
                // Fields are taken by fixed position, so each row needs at least 53 fields, since
                // index 52 is the last one read. The header row is built into a model too, then
                // dropped by the check on its first field.
                CSVModel model = new CSVModel();
                model.model = nextLine[0];
                model.iconImage = nextLine[1];
                model.category = nextLine[30];
                model.shopLink = nextLine[34];
                model.comingSoon = nextLine[41];
                model.iconBackgroundColor = nextLine[42];
                model.comingSoonText = nextLine[45];
                model.premium = nextLine[49];
                model.withAds = nextLine[50];
                model.adsDelay = nextLine[51];
                model.adsCool = nextLine[52];

                // skip the header row
                if (!nextLine[0].equals("model"))
                    models.add(model);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Returning before the clear below leaves the old rows in place when the read fails
            // part way.
            return null;
        }

        // Rows are replaced only after the whole file has been parsed, and inserts follow CSV
        // order, so ids keep that order.
        dbManager.clearDatabase();
        for (CSVModel model : models) {
            dbManager.insert(model);
        }
        return list;
    }


}
