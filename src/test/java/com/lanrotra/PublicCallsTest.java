/*
 * Checks app classes that run outside any screen: a local HTTP server that serves files from the
 * app cache, a downloader runnable that fills the cache and reports to a Handler, the
 * purchase-status check, and the database queries. The fixtures app, content, prefManager, product
 * and PRODUCTS come from AppTestSupport. Each test prepares files or rows, calls the class
 * directly, and then asserts on the cache, the preferences or the query results.
 */
package com.lanrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanrotra.database.DBManager;
import com.lanrotra.models.AdsModel;
import com.lanrotra.models.CSVModel;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class PublicCallsTest extends AppTestSupport {

    /**
     * Uses the platform default charset, as read does, so ASCII text written here reads back
     * unchanged.
     */
    static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes());
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void localWebServerServesCachedFilesWithCorsAndFailsOnMissingOnes() throws Exception {
        // The file sits at the cache root but is requested under /models/v2/, so the test expects
        // the server to look requests up in the cache by file name alone.
        write(new File(app.getCacheDir(), "model.glb"), "mesh");
        // Port 0 lets the system pick a free port, which getListeningPort reports afterwards.
        LocalWebServer server = new LocalWebServer(0, app);
        server.start();
        try {
            HttpURLConnection found = (HttpURLConnection) new URL("http://localhost:" + server.getListeningPort() + "/models/v2/model.glb").openConnection();
            assertEquals(200, found.getResponseCode());
            assertEquals("*", found.getHeaderField("Access-Control-Allow-Origin"));
            try (InputStream in = found.getInputStream()) {
                assertEquals("mesh", new String(in.readAllBytes()));
            }
            HttpURLConnection missing = (HttpURLConnection) new URL("http://localhost:" + server.getListeningPort() + "/models/other.glb").openConnection();
            assertEquals(404, missing.getResponseCode());
        } finally {
            // Stopping in finally frees the socket even when an assertion above fails.
            server.stop();
        }
    }

    @Test
    public void fileDownloaderThreadDownloadsKeepsCachedFilesAndPostsItsNumber() throws Exception {
        // icon.png exists only in the content folder, while kept.png exists in both places with
        // different text. The cache still holding "old" afterwards shows that a file already
        // cached is not downloaded again.
        write(content.newFile("icon.png"), "fresh");
        write(content.newFile("kept.png"), "new");
        write(new File(app.getCacheDir(), "kept.png"), "old");
        List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Android recycles a message once handleMessage returns, so a copy is kept;
                // storing msg itself would leave it with cleared fields.
                messages.add(Message.obtain(msg));
            }
        };
        // The second argument is the number that the runnable posts back as the message's what.
        Thread first = new Thread(new FileDownloaderThread(app, 3, "https://content.example/app/icons/icon.png", handler));
        Thread second = new Thread(new FileDownloaderThread(app, 4, "https://assets.vendor.example/kept.png", handler));
        first.start();
        second.start();
        first.join();
        second.join();
        // The threads post to the main looper, which Robolectric holds paused, so idling is what
        // delivers the messages before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fresh", read(new File(app.getCacheDir(), "icon.png")));
        assertEquals("old", read(new File(app.getCacheDir(), "kept.png")));
        // Sorted because the two threads may finish in either order.
        assertEquals(Arrays.asList(3, 4), messages.stream().map(m -> m.what).sorted().collect(Collectors.toList()));
        // Whichever message arrived first, both are expected to carry this text.
        assertEquals("Thread Completed", messages.get(0).obj);

        // A download cut off midway leaves no cache file, so the next run downloads it again.
        try (ServerSocket cut = new ServerSocket(0)) {
            Thread server = new Thread(() -> {
                try (Socket socket = cut.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    while (!request.readLine().isEmpty()) {
                    }
                    // The chunk header announces 8 bytes but only the 4 bytes of "half" follow
                    // before the socket closes, so the client hits end of stream in the middle of
                    // the body.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n8\r\nhalf".getBytes());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            server.start();
            // Run on the test thread, so the download has finished before the existence check
            // below.
            new FileDownloaderThread(app, 5, "http://localhost:" + cut.getLocalPort() + "/cut.png", handler).run();
            // Joined so that the server thread's socket is closed before the ServerSocket itself
            // closes.
            server.join();
        }
        assertFalse(new File(app.getCacheDir(), "cut.png").exists());
    }

    @Test
    public void purchaseStatusStoresTheUnpaidAnswer() {
        // Set to true first so that the false afterwards can only come from the call overwriting
        // it.
        prefManager.setIsAppPurchased(true);
        Constants.getPurchaseStatus(app);
        assertFalse(prefManager.isAppPurchased());
    }

    @Test
    public void dbManagerQueriesCategoriesProductsAndAdsTimes() {
        // open returns the manager itself, which allows the chained call.
        DBManager dbManager = new DBManager(app).open();
        for (CSVModel product : PRODUCTS) {
            dbManager.insert(product);
        }
        CSVModel last = product("last", "Animals", "", "blue");
        last.adsDelay = "45";
        last.adsCool = "90";
        dbManager.insert(last);
        // noAds is inserted after last but has an empty delay. The expected 45 and 90 below
        // therefore show that such a row does not provide the ads times.
        CSVModel noAds = product("noads", "Dolls", "", "blue");
        noAds.adsDelay = "";
        dbManager.insert(noAds);

        // The expected order is not alphabetical; it is the order in which the query returns the
        // categories.
        assertEquals(Arrays.asList("Dolls", "Animals"), dbManager.getCategoryList().stream().map(c -> c.category).collect(Collectors.toList()));
        List<CSVModel> dolls = dbManager.getProductslist("Dolls");
        assertEquals(Arrays.asList("anna", "bella", "noads"), dolls.stream().map(p -> p.model).collect(Collectors.toList()));
        assertEquals("StoreKids", dolls.get(1).shopLink);
        assertEquals("gray", dolls.get(1).iconBackgroundColor);
        // An unknown category gives an empty list, not null.
        assertEquals(0, dbManager.getProductslist("Shoes").size());
        AdsModel ads = dbManager.getAdsDelayCoolTime();
        assertEquals("45", ads.adsDelay);
        assertEquals("90", ads.adsCool);
        dbManager.close();
    }
}
