/*
 * Checks SplashActivity: it records the first launch, runs a timed two-frame animation, and
 * fetches the CSV, the config and the images through AsyncTasks. It starts MainActivity only once
 * both the animation and the downloads have finished. A failed download keeps the old products and
 * shows the check-internet alert, and so does having no network at all. The AsyncTask work is held
 * in a list, so each test decides whether the downloads end before or after the animation.
 */
package com.lanrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;

import com.lanrotra.api.DownloadCompletionInterface;
import com.lanrotra.database.DBManager;
import com.lanrotra.models.CSVModel;
import com.revenuecat.purchases.Purchases;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class SplashTest extends AppTestSupport {

    /**
     * Background work captured from AsyncTask, in the order it was queued.
     */
    final List<Runnable> background = new ArrayList<>();

    @Before
    public void writeContent() throws Exception {
        // The timestamp given here is the one later expected, parsed as dd-MM-yyyy HH:mm:ss, as
        // the welcome-received time.
        writeContent("02-11-2026 08:30:00");
        // Every AsyncTask's background work is added to the list instead of running, until
        // runDownloads takes it.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    /** The downloads, run when the test says, so that they end before or after the animation. */
    void runDownloads() {
        while (!background.isEmpty()) {
            background.remove(0).run();
            // Idling after each task lets its main-thread completion run. Any task started there
            // lands in the list and is taken by the same loop.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void processStartAndSplashDownloadThenAnimationOpenMain() throws Exception {
        assertTrue(app instanceof LanroTraApplication);
        Purchases.getSharedInstance();
        DBManager dbManager = new DBManager(app).open();
        // A product in a category "Old" that the later category list no longer contains, showing
        // that a successful download replaces the old rows.
        dbManager.insert(product("old", "Old", "", "gray"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(prefManager.getIsAppinstallFirstTime());
        assertTrue(prefManager.sharedPreferences.getLong("firstopentime", 0) > 0);
        ImageView top = splash.findViewById(R.id.imgTopAnim);
        ImageView bottom = splash.findViewById(R.id.imgBottomAnim);
        // The first frame is shown before any time has passed.
        assertEquals(R.drawable.animtop1, shadowOf(top.getDrawable()).getCreatedFromResId());

        runDownloads();
        assertEquals("Animals", prefManager.getDefaultCategoryName());
        assertEquals(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).parse("02-11-2026 08:30:00").getTime(),
                prefManager.getCurrentTimeWelcomeReceived());
        assertEquals(Arrays.asList("https://shop.example/classic", "https://shop.example/dolls", "https://shop.example/kids", "https://shop.example/painter"),
                Arrays.asList(prefManager.getStoreClassicLink(), prefManager.getStoreDollsLink(), prefManager.getStoreKidsLink(), prefManager.getStorePainterLink()));
        assertEquals("card", new String(Files.readAllBytes(new File(app.getCacheDir(), "welcome_card_image.png").toPath())));
        assertEquals("subscribe", new String(Files.readAllBytes(new File(app.getCacheDir(), "subscription.png").toPath())));
        assertEquals("plans", new String(Files.readAllBytes(new File(app.getCacheDir(), "subscription_plan.png").toPath())));
        assertEquals(Arrays.asList("Dolls", "Animals"), dbManager.getCategoryList().stream().map(c -> c.category).collect(Collectors.toList()));
        assertEquals(Arrays.asList("kiki", "rex", "zed"), dbManager.getProductslist("Animals").stream().map(p -> p.model).collect(Collectors.toList()));
        // The downloads are done, but nothing opens before the animation ends.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // After 3000 ms the second frames show; after 1000 ms more the main screen has been
        // started.
        idle(3000);
        assertEquals(R.drawable.animtop2, shadowOf(top.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.animfill7, shadowOf(bottom.getDrawable()).getCreatedFromResId());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idle(1000);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainOpensWhenTheDownloadEndsAfterTheAnimation() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 5000 ms is well past the animation, yet nothing opens until the downloads run, so both
        // must finish first.
        idle(5000);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());
        runDownloads();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedDownloadsKeepTheProductsAndShowTheAlert() throws Exception {
        DBManager dbManager = new DBManager(app).open();
        dbManager.insert(product("old", "Old", "", "gray"));
        new File(content.getRoot(), "list.csv").delete();
        String config = new String(Files.readAllBytes(new File(content.getRoot(), "APP-LINK.js").toPath()));
        // No CSV, then no config, a page without the config's markers, a config with a bad date.
        for (String broken : Arrays.asList(config, null, "<html>Service unavailable</html>", config.replace("02-11-2026 08:30:00", "soon"))) {
            if (broken == null) {
                new File(content.getRoot(), "APP-LINK.js").delete();
            } else {
                write("APP-LINK.js", broken);
            }
            // Cleared so that the alert checked below comes from this pass.
            ShadowAlertDialog.reset();
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            runDownloads();
            idle(5000);
            assertEquals(app.getString(R.string.check_internet_connection),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertNull(shadowOf(splash).peekNextStartedActivity());
            // The old row survives each failure, so the table is left as it was when a download
            // fails.
            assertEquals(Arrays.asList("old"), dbManager.getProductslist("Old").stream().map(p -> p.model).collect(Collectors.toList()));
        }
    }

    @Test
    public void imageDownloadsTellTheirListenerWhenDone() {
        List<String> done = new ArrayList<>();
        DownloadCompletionInterface listener = new DownloadCompletionInterface() {
            @Override
            public void onDownloadComplete() {
                done.add("done");
            }

            @Override
            public void onDownloadCancel() {
            }
        };
        String helpers = "https://content.example/app/assets/img/helpers/";
        new DownloadWelcomeCardTask(app, listener, helpers + "card.png").execute();
        new DownloadSubscriptionTask(app, listener, helpers + "Subscribe1.png").execute();
        // missing.png is not in the content folder, yet the listener is still expected to hear
        // done for it.
        new DownloadSubscriptionTwoTask(app, listener, helpers + "missing.png").execute();
        runDownloads();
        assertEquals(Arrays.asList("done", "done", "done"), done);
    }

    @Test
    public void leavingTheSplashEarlyOpensNothing() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        runDownloads();
        controller.get().finish();
        // The activity is finished and destroyed before its animation ends, so the start it would
        // have made later must not happen.
        controller.pause().stop().destroy();
        idle(5000);
        assertNull(shadowOf(controller.get()).peekNextStartedActivity());
    }

    @Test
    public void offlineShowsTheAlertAndDownloadsNothing() {
        // No active network means offline. The alert appears during setup and no task is ever
        // queued.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(app.getString(R.string.check_internet_connection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(background.isEmpty());
    }
}
