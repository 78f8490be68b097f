/*
 * Base for the app's Robolectric tests. Before each test it takes the application and its
 * PrefManager, and has AppHost prepare a fresh temporary folder as the content root. Helpers write
 * that content (a config script, a product CSV and images), seed the product table, open
 * MainActivity, pick tabs and products, and create or log into accounts through LanroTraEndpoint.
 * PRODUCTS is the shared catalogue: both the CSV and the database rows come from it, and tests
 * rely on its order for grid positions.
 */
package com.lanrotra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrotra.api.LanroTraEndpoint;
import com.lanrotra.api.ResponseModel;
import com.lanrotra.database.DBManager;
import com.lanrotra.models.CSVModel;
import com.lanrotra.stubs.AppHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The app as its host runs it: the stand-in server on a content folder of the test's own. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /**
     * Five products in two categories, Dolls first, kept in this order because grid positions and
     * expected lists follow it. Four shop links are store keys and the last is a plain URL.
     */
    static final List<CSVModel> PRODUCTS = Arrays.asList(
            product("anna", "Dolls", "STOREDOLLS", "blue"),
            product("bella", "Dolls", "StoreKids", "gray"),
            product("kiki", "Animals", "STOREPAINTER", "blue"),
            product("rex", "Animals", "STORECLASSIC", "gray"),
            product("zed", "Animals", "https://shop.example/zed", "gray"));

    /**
     * A new folder per test, so content written by one test never reaches another.
     */
    @Rule
    public TemporaryFolder content = new TemporaryFolder();

    Application app;
    PrefManager prefManager;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefManager = new PrefManager(app);
        AppHost.prepare(content.getRoot());
    }

    /**
     * iconImage reuses the model name; the ads values are the same for every product.
     */
    static CSVModel product(String model, String category, String shopLink, String color) {
        CSVModel product = new CSVModel();
        product.model = model;
        product.iconImage = model;
        product.category = category;
        product.shopLink = shopLink;
        product.iconBackgroundColor = color;
        product.adsDelay = "30";
        product.adsCool = "60";
        return product;
    }

    /** The server's content: config script updated at updatedAt, product CSV, welcome card, subscription images. */
    void writeContent(String updatedAt) throws Exception {
        // The config names list.csv, card.png and the default category Animals, matching the files
        // written below. UPDATED_AT is the only part a test varies, and a newer value is what
        // makes the welcome card count as new.
        write("APP-LINK.js", "var STORES = {\"STORECLASSIC_GOOGLE\": \"https://shop.example/classic\", "
                + "\"STOREDOLLS_GOOGLE\": \"https://shop.example/dolls\", \"STOREKIDS_GOOGLE\": \"https://shop.example/kids\", "
                + "\"STOREPAINTER_GOOGLE\": \"https://shop.example/painter\"}\nvar PLATFORM_SPECIFIC_CONFIG = {\"ANDROIDv3\": "
                + "{\"INITIAL_SELECTED_CATEGORY\": \"Animals\", \"REAL_3D_CSV_FILE_NAME\": \"list.csv\", "
                + "\"UPDATED_AT\": \"" + updatedAt + "\", \"WELCOME_CARD_FILE_NAME\": \"card.png\"}}\n");
        // The header row goes through the same row layout, with column names in place of values.
        StringBuilder csv = new StringBuilder(row(product("model", "category", "shopLink", "iconBackgroundColor")));
        for (CSVModel product : PRODUCTS) {
            csv.append(row(product));
        }
        write("list.csv", csv.toString());
        write("card.png", "card");
        write("Subscribe1.png", "subscribe");
        write("subscription-plans.png", "plans");
    }

    void write(String name, String text) throws Exception {
        Files.write(new File(content.getRoot(), name).toPath(), text.getBytes());
    }

    static String row(CSVModel product) {
        // 53 empty cells with only the used columns filled. For anna, cells 0 and 1 are anna, 30
        // is Dolls, 34 is STOREDOLLS, 42 is blue, 51 is 30 and 52 is 60.
        String[] cells = new String[53];
        Arrays.fill(cells, "");
        cells[0] = product.model;
        cells[1] = product.iconImage;
        cells[30] = product.category;
        cells[34] = product.shopLink;
        cells[42] = product.iconBackgroundColor;
        cells[51] = product.adsDelay;
        cells[52] = product.adsCool;
        // Cells are joined without quoting, so no value may contain a comma.
        return String.join(",", cells) + "\n";
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis, running whatever was posted for that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The main screen over the product table, as the splash leaves it. */
    MainActivity mainScreen(String defaultCategory) {
        // Resets the table to exactly PRODUCTS and closes this connection before the activity
        // opens its own.
        DBManager dbManager = new DBManager(app).open();
        dbManager.clearDatabase();
        for (CSVModel product : PRODUCTS) {
            dbManager.insert(product);
        }
        dbManager.close();
        prefManager.saveDefaultCategorySession(defaultCategory);
        // setup() takes the activity through create, start and resume, so the tabs and grid exist
        // on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    void selectTab(MainActivity main, String category) {
        RadioGroup tabs = main.findViewById(R.id.rgCategories);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Clicking a RadioButton checks it, which fires MainActivity's listener; a category
            // with no tab clicks nothing.
            if (((RadioButton) tabs.getChildAt(i)).getText().toString().equals(category)) {
                tabs.getChildAt(i).performClick();
            }
        }
        // Lets work posted by the tab change run before the caller reads the grid.
        idle(100);
    }

    /** The user picks the product's tab on the main screen, then the product. */
    ProductDetailActivity openProduct(String model) throws Exception {
        // Always starts on the Animals default and then switches to the product's tab.
        MainActivity main = mainScreen("Animals");
        CSVModel product = PRODUCTS.stream().filter(p -> p.model.equals(model)).findFirst().get();
        selectTab(main, product.category);
        RecyclerView grid = main.findViewById(R.id.recyclerProducts);
        int position = 0;
        // The grid position is the count of earlier PRODUCTS in the same category. For rex, only
        // kiki precedes it in Animals, so the position is 1.
        for (CSVModel other : PRODUCTS.subList(0, PRODUCTS.indexOf(product))) {
            position += other.category.equals(product.category) ? 1 : 0;
        }
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return AppHost.next(main);
    }

    /** An account made on the server through the app's own API client. */
    static ResponseModel.Data newAccount(String password) {
        // A random eight-character part keeps each email unused on the server across runs.
        String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@mail.test";
        // blockingFirst waits for the server's answer; only its data part is returned.
        return LanroTraEndpoint.getInstance().doRegistration(email, password).blockingFirst().data;
    }

    /** The login screen that intent opens, used to log in with email and password. */
    static LoginRegisterActivity logIn(Intent intent, String email, String password) throws Exception {
        LoginRegisterActivity screen = Robolectric.buildActivity(LoginRegisterActivity.class, intent).setup().get();
        type(screen, R.id.edtEmailAddress, email);
        type(screen, R.id.edtPassword, password);
        // btnSignUp is the submit button on the login tab too.
        screen.findViewById(R.id.btnSignUp).performClick();
        // Returns once the screen starts finishing after its login completes.
        AppHost.runUntil(screen::isFinishing);
        return screen;
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
