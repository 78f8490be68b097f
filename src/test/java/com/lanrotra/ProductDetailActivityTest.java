/*
 * Tests the product page, a WebView screen, by calling its JavaScript bridge and WebViewClient
 * directly instead of running page scripts. Messages by type cover login redirects, sound
 * settings, closing, screenshots, the gems subscription flow and store links. WebViewClient calls
 * cover the settings script, the rating popup and URL routing. Accounts are made on the server.
 * The unpaid tests expect purchases to be refused, while the paid test calls
 * PaidPurchases.install() first. Every page is opened from the main screen through openProduct.
 */
package com.lanrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanrotra.api.LanroTraEndpoint;
import com.lanrotra.api.ResponseModel;
import com.lanrotra.stubs.AppHost;
import com.revenuecat.purchases.PaidPurchases;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;

public class ProductDetailActivityTest extends AppTestSupport {

    /**
     * Product pages load this address with the model appended, as the first test's redirect shows.
     */
    static final String SAVE_SLOTE = "https://app-host.example/color_dolls/android#Save_slote/";

    /**
     * Calls the object registered as notifyappHandler with a JSON message, just as a page script
     * would.
     */
    static void js(ProductDetailActivity page, String message) {
        ((ProductDetailActivity.WebViewJavascriptInterface) shadowOf(page.webviewDetail)
                .getJavascriptInterface("notifyappHandler")).receiveMessageFromJS(message);
    }

    /**
     * Expected set_session address: the session id as is and the redirect URL-encoded, so colon,
     * slash and hash become %3A, %2F and %23, as in the first test's literal.
     */
    static String sessionUrl(String sessionId, String redirect) {
        return "https://app-host.example/color_dolls/Auth/set_session?sid=" + sessionId + "&redirect_url=" + Constants.encodeURL(redirect);
    }

    static WebViewClient client(ProductDetailActivity page) {
        return shadowOf(page.webviewDetail).getWebViewClient();
    }

    /**
     * The short idle lets the dialog the click opens or closes settle.
     */
    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle(10);
    }

    void loggedIn(ResponseModel.Data user) {
        prefManager.setUser(user);
        // The session id is derived from the user id, so any such user counts as logged in.
        prefManager.saveSessionId("session-" + user.id);
    }

    @Test
    public void pageLoadsTheProductThroughSetSession() throws Exception {
        prefManager.saveSessionId("sid42");
        ProductDetailActivity page = openProduct("kiki");
        // The page opens through set_session, with the stored sid and the product's Save_slote
        // address as the redirect.
        assertEquals("https://app-host.example/color_dolls/Auth/set_session?sid=sid42&redirect_url="
                + "https%3A%2F%2Fapp-host.example%2Fcolor_dolls%2Fandroid%23Save_slote%2Fkiki", shadowOf(page.webviewDetail).getLastLoadedUrl());
        // No price is known yet, so the monthly price starts empty.
        assertEquals("", page.monthlyPackagePrice);
    }

    @Test
    public void loginRequiredOpensLoginThenReloadsWithTheRedirect() throws Exception {
        ProductDetailActivity page = openProduct("kiki");
        js(page, "{\"type\":\"LoginRequired\",\"redirectURL\":\"" + SAVE_SLOTE + "kiki?gallery=1\"}");
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // The page asks for login with request code 9990 and marks the intent as coming from the
        // web view.
        assertEquals(9990, started.requestCode);
        assertEquals(LoginRegisterActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getBooleanExtra("isFromWebview", false));

        ResponseModel.Data account = newAccount("secret1");
        LoginRegisterActivity login = logIn(started.intent, account.user_email, "secret1");
        // The login screen's real result is handed back to the page.
        shadowOf(page).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // The page reloads through set_session with the new session id and the message's redirect,
        // query string included.
        assertEquals(sessionUrl(prefManager.getSessionId(), SAVE_SLOTE + "kiki?gallery=1"), shadowOf(page.webviewDetail).getLastLoadedUrl());
    }

    @Test
    public void backClosesAndSettingsAreStored() throws Exception {
        ProductDetailActivity page = openProduct("rex");
        // Settings maps sound to the music flag and Sfx to the effects flag, with 0 as off and 1
        // as on.
        js(page, "{\"type\":\"Settings\",\"param\":{\"sound\":\"0\",\"Sfx\":\"1\"}}");
        assertFalse(prefManager.getMusicStatus());
        assertTrue(prefManager.getSFXStatus());
        js(page, "{\"type\":\"Settings\",\"param\":{\"sound\":\"1\",\"Sfx\":\"0\"}}");
        assertTrue(prefManager.getMusicStatus());
        assertFalse(prefManager.getSFXStatus());
        assertFalse(page.isFinishing());
        // A back message finishes the page.
        js(page, "{\"type\":\"back\"}");
        assertTrue(page.isFinishing());
    }

    @Test
    public void screenshotAsksForStorageThenFlashesAndSavesToTheGallery() throws Exception {
        ProductDetailActivity page = openProduct("kiki");
        js(page, "{\"type\":\"screenshot\"}");
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        // The first screenshot asks for storage write permission under request code 32; a denial
        // gives a toast and nothing else.
        assertEquals(32, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        page.onRequestPermissionsResult(32, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please grant storage permission to capture screenshot", ShadowToast.getTextOfLatestToast());

        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With permission granted, a flash panel shows and is gone after 600 ms.
        js(page, "{\"type\":\"screenshot\"}");
        assertEquals(View.VISIBLE, page.pnlFlash.getVisibility());
        idle(600);
        assertEquals(View.GONE, page.pnlFlash.getVisibility());
        // The scan broadcast signals that the image was saved.
        AppHost.runUntil(() -> !shadowOf(app).getBroadcastIntents().isEmpty());

        // The first MediaStore insert names a timestamped PNG in the Pictures/Color Minis folder.
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertTrue(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("IMG_ColorMinis_\\d+\\.png"));
        assertEquals("Pictures/Color Minis", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("image/png", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // A PNG starts with one signature byte followed by the letters PNG, so bytes 1 to 3 show a
        // real PNG was written.
        byte[] saved = new byte[4];
        try (InputStream in = app.getContentResolver().openInputStream(scan.getData())) {
            in.read(saved);
        }
        assertEquals("PNG", new String(saved, 1, 3));
    }

    @Test
    public void gemsWhenLoggedOutOpensLoginThenResendsSettingsIfSubscribed() throws Exception {
        ResponseModel.Data account = newAccount("secret1");
        HashMap<String, String> branch = new HashMap<>();
        branch.put("branch", "dolls");
        branch.put("user_id", account.id);
        // The account gets a branch on the server before the page opens; after login, the
        // purchased flag is expected to be set.
        LanroTraEndpoint.getInstance().saveBranchAPI("https://app-host.example/color_dolls/v1/api/SaveBranch", branch).blockingFirst();

        ProductDetailActivity page = openProduct("anna");
        js(page, "{\"type\":\"gems\"}");
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // Gems while logged out asks for login with request code 9995.
        assertEquals(9995, started.requestCode);
        LoginRegisterActivity login = logIn(started.intent, account.user_email, "secret1");
        assertTrue(prefManager.isAppPurchased());
        shadowOf(page).receiveResult(started.intent, shadowOf(login).getResultCode(), null);
        // Once back, the page sends its settings with is_user_subscribed 1 and reloads exactly
        // once.
        assertTrue(shadowOf(page.webviewDetail).getLastEvaluatedJavascript().contains("\"is_user_subscribed\":\"1\""));
        assertEquals(1, shadowOf(page.webviewDetail).getReloadInvocations());
    }

    @Test
    public void gemsWhenLoggedInOffersSubscriptionThatTheUnpaidStoreRefuses() throws Exception {
        loggedIn(newAccount("secret1"));
        ProductDetailActivity page = openProduct("anna");
        js(page, "{\"type\":\"gems\"}");
        click(ShadowDialog.getLatestDialog(), R.id.txt_subscribe_now);
        Dialog purchase = ShadowDialog.getLatestDialog();
        // Without an installed purchase, the monthly price stays empty and buying reports no
        // package.
        assertEquals("", ((TextView) purchase.findViewById(R.id.txtPriceMonthly)).getText().toString());
        click(purchase, R.id.txtPriceMonthly);
        assertEquals("No Package to purchase", ShadowToast.getTextOfLatestToast());

        // Each later action starts again from the subscribe-now dialog's button.
        page.dialogSubscribeNow.findViewById(R.id.txt_subscribe_now).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.txtRestorePurchase);
        // Restore finds nothing, and the purchased flag stays false.
        assertEquals("No prior purchases found for your account", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(prefManager.isAppPurchased());

        page.dialogSubscribeNow.findViewById(R.id.txt_subscribe_now).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.txtTerms);
        // Terms and privacy policy both open the same page.
        assertEquals("https://www.publisher.example/privacy-policy-colorminis", shadowOf(page).getNextStartedActivity().getDataString());
        page.dialogSubscribeNow.findViewById(R.id.txt_subscribe_now).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.txtPrivacyPolicy);
        assertEquals("https://www.publisher.example/privacy-policy-colorminis", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void paidPurchaseStoresTheFlagReloadsAndSavesTheBranch() throws Exception {
        ResponseModel.Data account = newAccount("secret1");
        loggedIn(account);
        // Installed before the page opens, so the purchase dialog gets prices and buying succeeds.
        PaidPurchases.install();
        ProductDetailActivity page = openProduct("anna");
        js(page, "{\"type\":\"gems\"}");
        click(ShadowDialog.getLatestDialog(), R.id.txt_subscribe_now);
        Dialog purchase = ShadowDialog.getLatestDialog();
        assertEquals("$1.99", ((TextView) purchase.findViewById(R.id.txtPriceMonthly)).getText().toString());
        assertEquals("$9.99", ((TextView) purchase.findViewById(R.id.txtPriceYearly)).getText().toString());
        // Buying the yearly plan sets the flag, sends is_user_subscribed 1 and reloads once.
        click(purchase, R.id.txtPriceYearly);

        assertTrue(prefManager.isAppPurchased());
        assertTrue(shadowOf(page.webviewDetail).getLastEvaluatedJavascript().contains("\"is_user_subscribed\":\"1\""));
        assertEquals(1, shadowOf(page.webviewDetail).getReloadInvocations());
        String subscription = "https://shop.example/color_dolls/v1/api/getsubscription?userID=" + account.id;
        // The branch reaches the server in the background, so the test polls the subscription
        // endpoint until it reports 1.
        AppHost.runUntil(() -> LanroTraEndpoint.getInstance().checkSubscriptions(subscription).blockingFirst().getSubscribed() == 1);
    }

    @Test
    public void addlinkOpensTheStoreOfTheProductsKind() throws Exception {
        // The four store links that the config script supplies are stored directly here.
        prefManager.saveStoreDollsLink("https://shop.example/dolls");
        prefManager.saveStoreKidsLink("https://shop.example/kids");
        prefManager.saveStorePainterLink("https://shop.example/painter");
        prefManager.saveStoreClassicLink("https://shop.example/classic");
        // Each shop link key selects its store link, mixed-case StoreKids included; zed's link is
        // a URL and opens as it is.
        String[][] expected = {{"anna", "https://shop.example/dolls"}, {"bella", "https://shop.example/kids"},
                {"kiki", "https://shop.example/painter"}, {"rex", "https://shop.example/classic"}, {"zed", "https://shop.example/zed"}};
        for (String[] modelAndStore : expected) {
            ProductDetailActivity page = openProduct(modelAndStore[0]);
            js(page, "{\"type\":\"addlink\"}");
            Intent store = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(modelAndStore[1], store.getDataString());
        }
    }

    @Test
    public void savedModelsSendSettingsOnceAndAskForARatingAfterTwoSaves() throws Exception {
        // Music off makes the settings script carry sound 0.
        prefManager.setMusicStatus(false);
        ProductDetailActivity page = openProduct("kiki");
        WebView web = page.webviewDetail;
        // Finishing a Save_slote page runs saveSettings with the stored flags.
        client(page).onPageFinished(web, SAVE_SLOTE + "kiki");
        assertEquals("javascript:saveSettings({\"sound\":\"0\",\"Sfx\":\"1\",\"HD\":\"0\",\"is_user_subscribed\":\"0\"})",
                shadowOf(web).getLastEvaluatedJavascript());
        // Marks the last script, so a resent saveSettings would replace it.
        web.evaluateJavascript("sent", null);
        client(page).onPageFinished(web, SAVE_SLOTE + "kiki");
        client(page).onPageFinished(web, SAVE_SLOTE + "kiki");
        // After three finishes the saved count is 2 and no dialog has opened yet.
        assertEquals(2, prefManager.getModelSavedCount());
        assertNull(ShadowDialog.getLatestDialog());
        client(page).onPageFinished(web, SAVE_SLOTE + "kiki");
        // The fourth finish sends no settings, since the marker is still last, but it opens the
        // rating popup and records that it was shown.
        assertEquals("sent", shadowOf(web).getLastEvaluatedJavascript());
        assertTrue(prefManager.getIsRatingPopupShowed());
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        click(rating, R.id.txtclose);
        assertFalse(rating.isShowing());

        // Opening the popup directly checks that rating goes to the app's market page.
        page.showRatingPopup();
        click(page.dialogRating, R.id.txtrateapp);
        assertEquals("market://details?id=com.colorminis.dolls", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void linksOpenTheMarketOrLoadInThePageAndMainSceneCloses() throws Exception {
        ProductDetailActivity page = openProduct("zed");
        WebView web = page.webviewDetail;
        // Gives the page a history entry before the URL checks.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        // The product's own shop URL opens outside the page, and the call returns true.
        assertTrue(client(page).shouldOverrideUrlLoading(web, "https://shop.example/zed"));
        assertEquals("https://shop.example/zed", shadowOf(page).getNextStartedActivity().getDataString());
        // Any Play Store link becomes this app's market page.
        client(page).shouldOverrideUrlLoading(web, "https://play.google.com/store/apps/details?id=other");
        assertEquals("market://details?id=com.colorminis.dolls", shadowOf(page).getNextStartedActivity().getDataString());
        // MainScene loads inside the page without starting an activity.
        client(page).shouldOverrideUrlLoading(web, "https://app-host.example/color_dolls/android#MainScene");
        assertEquals("https://app-host.example/color_dolls/android#MainScene", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(page).getNextStartedActivity());
        // Other hosts open outside the page and leave it on MainScene.
        client(page).shouldOverrideUrlLoading(web, "https://elsewhere.example/page");
        assertEquals("https://elsewhere.example/page", shadowOf(page).getNextStartedActivity().getDataString());
        assertEquals("https://app-host.example/color_dolls/android#MainScene", shadowOf(web).getLastLoadedUrl());
        // A finished MainScene load keeps the page open while MainScene is not in the history;
        // once it is pushed there, the same finish closes the page.
        client(page).onPageFinished(web, "https://app-host.example/color_dolls/android#MainScene");
        assertFalse(page.isFinishing());
        shadowOf(web).pushEntryToHistory("https://app-host.example/color_dolls/android#MainScene");
        client(page).onPageFinished(web, "https://app-host.example/color_dolls/android#MainScene");
        assertTrue(page.isFinishing());
    }
}
