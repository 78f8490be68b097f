// The app's host here: Robolectric plays Android. The host's part is done here and no more: the
// stand-in server started, media info for the splash sound, Picasso's content provider, the main
// looper's clock moved on, and each activity that the current one starts built as Android would.
// run() is the README's start command: SplashActivity is launched under LanroTraApplication from
// the manifest, what each screen shows is printed and the main screen saved as
// target/main-screen.png; -Dopen=Category/model then opens that product and prints its page.
package com.lanrotra.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrotra.BuildConfig;
import com.lanrotra.MainActivity;
import com.lanrotra.PrefManager;
import com.lanrotra.R;
import com.lanrotra.SplashActivity;
import com.lanrotra.database.DBManager;
import com.lanrotra.models.CSVModel;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    public static void prepare(File content) throws Exception {
        StubServer.start(content);
        // Every media source gets a 100 ms duration and is prepared with no delay, whatever the
        // sound file holds; on a device the duration comes from the sound itself.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Picasso's provider is created here by hand, while on a device Android creates the
        // providers of the app's manifest when the app starts.
        Robolectric.setupContentProvider(PicassoProvider.class, BuildConfig.APPLICATION_ID + ".com.squareup.picasso");
    }

    /** Runs the main looper, its clock moving on, until done holds. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Looper time moves only in this loop, 50 ms per round, for at most 2000 rounds, which is
        // 100 s of looper time. On a device the main looper runs and its clock moves on its own.
        // The 10 ms sleep lets wall-clock time pass for work on other threads, such as the
        // server's.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("The app did not get there in time");
        }
    }

    /** Builds the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        // Only the started intent is taken: the starting activity is neither paused nor stopped,
        // unlike on Android. setup() then takes the new activity through create, start and resume
        // at once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches the app from its launcher activity and returns the main screen it ends on. */
    public static MainActivity startApp() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        runUntil(splash::isFinishing);
        return next(splash);
    }

    @Test
    public void run() throws Exception {
        prepare(new File(System.getProperty("stub.content")));
        MainActivity main = startApp();
        PrefManager prefManager = new PrefManager(main);
        System.out.println("Splash: default category " + prefManager.getDefaultCategoryName()
                + ", store links " + Arrays.asList(prefManager.getStoreClassicLink(), prefManager.getStoreDollsLink(),
                prefManager.getStoreKidsLink(), prefManager.getStorePainterLink()));
        System.out.println("Splash: downloaded into the cache " + Arrays.toString(main.getCacheDir().list()));
        Dialog welcomeCard = ShadowDialog.getLatestDialog();
        System.out.println("Main screen: welcome card " + (welcomeCard != null && welcomeCard.isShowing() ? "shown" : "not shown"));

        RadioGroup tabs = main.findViewById(R.id.rgCategories);
        RecyclerView grid = main.findViewById(R.id.recyclerProducts);
        String open = System.getProperty("open", "");
        String[] categoryAndModel = open.split("/", 2);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            RadioButton tab = (RadioButton) tabs.getChildAt(i);
            if (tab.getText().toString().equals(categoryAndModel[0])) {
                tab.performClick();
            }
        }
        runUntil(() -> grid.getChildCount() > 0);
        runUntil(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((android.widget.ImageView) grid.getChildAt(i).findViewById(R.id.imgModelImage)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        // Picasso fades the icons in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StringBuilder shown = new StringBuilder("Main screen: categories");
        String selected = "";
        for (int i = 0; i < tabs.getChildCount(); i++) {
            RadioButton tab = (RadioButton) tabs.getChildAt(i);
            shown.append(tab.isChecked() ? " [" + tab.getText() + "]" : " " + tab.getText());
            selected = tab.isChecked() ? tab.getText().toString() : selected;
        }
        DBManager dbManager = new DBManager(main).open();
        List<CSVModel> products = dbManager.getProductslist(selected);
        dbManager.close();
        shown.append("; products of ").append(selected).append(":");
        for (CSVModel product : products) {
            shown.append(' ').append(product.model);
        }
        System.out.println(shown.append(" (").append(grid.getChildCount()).append(" shown)"));
        save(main.getWindow().getDecorView(), new File("target/main-screen.png"));

        if (categoryAndModel.length == 2) {
            for (int i = 0; i < products.size(); i++) {
                if (products.get(i).model.equals(categoryAndModel[1])) {
                    grid.findViewHolderForAdapterPosition(i).itemView.performClick();
                    Activity page = next(main);
                    FrameLayout frameWebview = page.findViewById(R.id.frameWebview);
                    WebView webView = (WebView) frameWebview.getChildAt(frameWebview.getChildCount() - 1);
                    System.out.println("Product page " + categoryAndModel[1] + ": loaded " + shadowOf(webView).getLastLoadedUrl());
                }
            }
        }
    }

    public static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
