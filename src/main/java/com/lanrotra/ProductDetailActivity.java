/*
 * Hosts a coloring page from the app's web host in a WebView and connects it to native features:
 * settings, login, screenshots, store links and subscriptions. onCreate loads the offerings,
 * builds the WebView and opens a session URL for the product passed in the intent. The page talks
 * back through the notifyappHandler bridge, whose JSON messages start the login, screenshot,
 * subscribe, store-link or close flows. Native state goes to the page by calling its saveSettings
 * function with the shared settingData object. Each purchase or restore that succeeds rewrites
 * is_user_subscribed, pushes it to the page, reloads it and records the branch on the server.
 */
package com.lanrotra;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.billingclient.api.Purchase;
import com.lanrotra.api.LanroTraEndpoint;
import com.lanrotra.api.SubscribedResponseModel;
import com.lanrotra.models.CSVModel;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;
import com.squareup.picasso.Picasso;

import eu.bolt.screenshotty.Screenshot;
import eu.bolt.screenshotty.ScreenshotBitmap;
import eu.bolt.screenshotty.ScreenshotManager;
import eu.bolt.screenshotty.ScreenshotManagerBuilder;
import eu.bolt.screenshotty.ScreenshotResult;
import eu.bolt.screenshotty.util.ScreenshotFileSaver;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends BaseActivity implements ScreenshotImageProcessed {
    /**
     * Product passed in the intent extra "product"; its model picks the saved slot to open, and
     * its shopLink decides how store links are routed.
     */
    CSVModel product;
    WebView webviewDetail;
    FrameLayout frameWebview;
    /**
     * Dialog references are kept so onConfigurationChanged can tell whether the rating or
     * subscribe dialog is open and rebuild it.
     */
    Dialog dialogRating, dialogSubscribeNow, dialogPurchase;
    /**
     * frameProgress is the busy overlay shown during restore and subscription checks; pnlFlash is
     * the white flash faded out before a screenshot.
     */
    FrameLayout frameProgress, pnlFlash;
    /**
     * Flags sent to the page's saveSettings as "1"/"0" strings; built in onCreate and updated in
     * place after purchases.
     */
    JSONObject settingData;
    /**
     * Ensures settings go to the page only once per activity, on the first page load whose URL
     * contains #Save_slote.
     */
    boolean areSettingsSent = false;

    /**
     * 'T' and 'Z' are quoted literals, so the formatter writes those characters as they are rather
     * than a zone offset; Locale.US keeps the digits ASCII.
     */
    private final SimpleDateFormat simpleDateFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    /**
     * Redirect target taken from a LoginRequired message; onActivityResult reads it for request
     * code 9990 to resume that page after login.
     */
    String redirectUrlFromWeb;
    /**
     * Counts #Save_slote page finishes in this activity only; the first one is the initial load
     * and is not counted as a save.
     */
    int saveModelCount = 0;

    /**
     * Filled in asynchronously by loadPurchaseOfferings; while null, the matching purchase button
     * only shows "No Package to purchase".
     */
    com.revenuecat.purchases.Package monthlyPackage = null;
    com.revenuecat.purchases.Package yearlyPackage = null;
    /**
     * Price strings shown in the purchase dialog; they stay empty if the dialog opens before the
     * offerings arrive.
     */
    String monthlyPackagePrice = "";
    String yearlyPackagePrice = "";

    private final Handler handler = new Handler();
    /**
     * Runnable form of sendSettings, so the same saveSettings call can be posted through handler.
     */
    private final Runnable taskToRunSettings = new Runnable() {
        @Override
        public void run() {
            if (webviewDetail != null) {
                // evaluateJavascript exists only from API 19 (KitKat), so on older devices no
                // settings are pushed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webviewDetail.evaluateJavascript("javascript:saveSettings(" + settingData.toString() + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            Log.e("value => ", s);
                        }
                    });
                }
            }
        }
    };

    /**
     * Asks RevenueCat for the current offering and caches its monthly and annual packages and
     * their formatted prices for showPurchaseDialog. The call is asynchronous, so the fields are
     * filled some time after onCreate. If there is no current offering, the packages stay null and
     * only a log line records what was returned.
     */
    private void loadPurchaseOfferings() {
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsListener() {
            @Override
            public void onReceived(Offerings offerings) {
                Log.e("Offering ", "received");
                if (offerings.getCurrent() != null) {
                    List<com.revenuecat.purchases.Package> offeringList = offerings.getCurrent().getAvailablePackages();
                    monthlyPackage = offerings.getCurrent().getMonthly();
                    yearlyPackage = offerings.getCurrent().getAnnual();

                    monthlyPackagePrice = monthlyPackage.getProduct().getPrice();
                    yearlyPackagePrice = yearlyPackage.getProduct().getPrice();

                    Log.e("Offerings loaded", "Total offerings:" + offeringList.size());
                    Log.e("Monthly Price", "" + monthlyPackagePrice);
                    Log.e("Yearly Price", "" + yearlyPackagePrice);
                } else {
                    Log.e("Offering are null", "Offering object: " + offerings.getAll().toString());
                }
            }

            @Override
            public void onError(PurchasesError error) {
                Log.e("Error get offering", error.getMessage());
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: the screenshot manager must exist before onActivityResult forwards
        // results to it, and frameWebview must be found before addWebView attaches the WebView to
        // it.
        setContentView(R.layout.activity_product_detail);
        loadPurchaseOfferings();
        frameProgress = findViewById(R.id.frameProgress);
        this.screenshotManager = new ScreenshotManagerBuilder(this).build();
        pnlFlash = findViewById(R.id.pnlFlash);
        // If the extra is missing, product stays null and no page is loaded.
        product = (CSVModel) getIntent().getSerializableExtra("product");
        frameWebview = findViewById(R.id.frameWebview);
        // addWebView then replaces this field with a new WebView placed in frameWebview, so the
        // view found here is not the one that loads pages.
        initViews();
        addWebView();
        if (product != null)
            loadWebview();
        // Increments the stored open count only while it is below 5, so it stops at 5.
        if (prefManager.getAppOpenCount() < 5) {
            prefManager.setAppOpenCount();
        }
        // settingData is built after loadWebview, but the page callbacks that call sendSettings
        // arrive on the UI thread after onCreate returns, so the object is ready by then.
        settingData = new JSONObject();
        try {
            settingData.put("sound", prefManager.getMusicStatus() ? "1" : "0");
            settingData.put("Sfx", prefManager.getSFXStatus() ? "1" : "0");
            settingData.put("HD", prefManager.getHDStatus() ? "1" : "0");
            // The page is told the user is subscribed only when the purchase flag is set and a
            // user is logged in. For example, purchased with no user gives "0".
            settingData.put("is_user_subscribed", prefManager.isAppPurchased() && prefManager.getUser() != null ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("settings value to pass",settingData.toString());
    }

    ScreenshotManager screenshotManager;

    @Override
    public void screenShotImageProcessed(Uri uri) {
    }

    /**
     * Only bitmap screenshots are saved; they go to the gallery in the background with a
     * millisecond timestamp in the file name, so each capture gets its own name.
     */
    void saveFileTo(Screenshot screenshot) {
        if (screenshot instanceof ScreenshotBitmap) {
            new SaveScreenshotToGallery(new WeakReference<>(getApplicationContext()),this, "IMG_ColorMinis_" + System.currentTimeMillis() + ".png").execute(((ScreenshotBitmap) screenshot).getBitmap());
        }
    }


    /**
     * Saves the screenshot as PNG under the app's internal files dir in "screenshot". PNG is
     * lossless, so the 0 quality has no effect. The method returns that directory, not the file
     * itself.
     */
    File writeToFile(Screenshot screenshot) {
        ScreenshotFileSaver fileSaver = ScreenshotFileSaver.Companion.create(Bitmap.CompressFormat.PNG, 0);
        File parentDir = new File(getApplicationContext().getFilesDir(), "screenshot");
        fileSaver.saveToFile(parentDir, screenshot);
        return parentDir;
    }

    /**
     * Builds a fresh WebView, configures it and adds it to frameWebview. onActivityResult calls it
     * again after destroying the old one, so all setup, including the JS bridge, is done here.
     */
    public void addWebView() {
        webviewDetail = new WebView(this);
        WebSettings webSettings = webviewDetail.getSettings();

        // Removes each " wv" token from the default user agent, so the page sees a browser-style
        // agent instead of the WebView marker.
        webSettings.setUserAgentString(webSettings.getUserAgentString().replaceAll(" wv", ""));
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setDatabaseEnabled(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webSettings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // LOAD_NO_CACHE makes each load fetch from the network, so reloads after a purchase see
        // the server's current state.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The custom WebViewClient below takes over each navigation; see shouldOverrideUrlLoading.
        webviewDetail.setWebViewClient(new WebViewClient());
        webviewDetail.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        // Exposes receiveMessageFromJS to page scripts as
        // window.notifyappHandler.receiveMessageFromJS(json).
        webviewDetail.addJavascriptInterface(new WebViewJavascriptInterface(this), "notifyappHandler");


        frameWebview.addView(webviewDetail);


    }


    /**
     * Bridge object for page scripts. Its methods run on a WebView background thread rather than
     * the UI thread, so UI work is moved with runOnUiThread.
     */
    public class WebViewJavascriptInterface {
        private Context context;

        public WebViewJavascriptInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void receiveMessageFromJS(String message) {
            Log.e("UserLogin called ", message);
            try {
                JSONObject jsonObject = new JSONObject(message);
                if (jsonObject.get("type").toString().equalsIgnoreCase("LoginRequired")) {
                    // Saved before starting the login, because onActivityResult for code 9990
                    // needs it to build the session URL.
                    redirectUrlFromWeb = jsonObject.get("redirectURL").toString();
                    startActivityForResult(new Intent(ProductDetailActivity.this, LoginRegisterActivity.class).putExtra("isFromWebview", true).putExtra("redirectURL", jsonObject.get("redirectURL").toString()), 9990);
                }

                if (jsonObject.get("type").toString().equalsIgnoreCase("back")) {
                    finish();
                }

                if (jsonObject.get("type").toString().equalsIgnoreCase("Settings")) {
                    // Only sound and Sfx are written back; the HD flag sent to the page is never
                    // updated from it.
                    JSONObject settings = jsonObject.getJSONObject("param");
                    prefManager.setMusicStatus(settings.optString("sound", "1").equalsIgnoreCase("1"));
                    prefManager.setSFXStatus(settings.optString("Sfx", "1").equalsIgnoreCase("1"));
                }

                if (jsonObject.get("type").toString().equalsIgnoreCase("screenshot")) {
                    // Storage permission is requested first if missing; onRequestPermissionsResult
                    // with code 32 then starts the capture.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(ProductDetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 32);
                    } else {
                        screenshotAnimation();
                    }


                }

                if (jsonObject.get("type").toString().equalsIgnoreCase("gems")) {
                    // Without a logged-in user, login runs first with code 9995; onActivityResult
                    // then refreshes the page only if the purchase flag is set.
                    if (prefManager.getUser() == null) {
                        startActivityForResult(new Intent(ProductDetailActivity.this, LoginRegisterActivity.class), 9995);
                    } else {
                        // Dialogs must be built on the UI thread, and this bridge call runs off
                        // it.
                        runOnUiThread(() -> {
                            showSubscribeDialog();
                        });
                    }
                }

                if (jsonObject.get("type").toString().equalsIgnoreCase("addlink")) {
                    Intent goToMarket;
                    if (product.shopLink.toLowerCase().contains("storekids")) {
                        goToMarket =
                                new Intent(Intent.ACTION_VIEW, Uri.parse(prefManager.getStoreKidsLink()));
                    } else if(product.shopLink.toLowerCase().contains("storepainter")) {
                        goToMarket =
                                new Intent(Intent.ACTION_VIEW, Uri.parse(prefManager.getStorePainterLink()));
                    } else if(product.shopLink.toLowerCase().contains("storeclassic")) {
                        goToMarket =
                                new Intent(Intent.ACTION_VIEW, Uri.parse(prefManager.getStoreClassicLink()));
                    } else if(product.shopLink.toLowerCase().contains("storedolls")) {
                        goToMarket =
                                new Intent(Intent.ACTION_VIEW, Uri.parse(prefManager.getStoreDollsLink()));
                    } else {
                        goToMarket =
                                new Intent(Intent.ACTION_VIEW, Uri.parse(product.shopLink));
                    }
                    startActivity(goToMarket);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 32 is the code used by the screenshot request in the bridge; the first grant result
        // decides between capturing and showing the toast.
        if (requestCode == 32) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                screenshotAnimation();
            } else {
                Toast.makeText(this, "Please grant storage permission to capture screenshot", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the screenshot library first, since its capture flow can start
        // activities of its own.
        screenshotManager.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 9990) {
            // Same session handoff as loadWebview, but the redirect is the URL the page asked for
            // before login, so the user comes back to where they were.
            String urltoload = "https://app-host.example/color_dolls/Auth/set_session?sid=" + prefManager.getSessionId() + "&redirect_url=" + Constants.encodeURL(redirectUrlFromWeb);
            // the session id is kept out of the log
            Log.e("URL login from mobile ", "" + redirectUrlFromWeb);
            // The old WebView is removed and destroyed, and a new one is built before loading, so
            // the session URL loads in a new WebView.
            frameWebview.removeAllViews();
            webviewDetail.destroy();
            addWebView();

            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            if (activityManager != null) {
                activityManager.getMemoryInfo(memoryInfo);
                Log.e("MEMSIZE", "Device total memory: " + memoryInfo.totalMem);
            }
            Log.e("urltoload memory CHECK", "" + redirectUrlFromWeb);

            webviewDetail.loadUrl(urltoload);
        }


        if (resultCode == RESULT_OK && requestCode == 9995) {
            // After a successful login from the gems flow, the page is refreshed only when the
            // stored purchase flag is already set.
            if (prefManager.isAppPurchased()) {
                try {
                    settingData.put("is_user_subscribed", prefManager.isAppPurchased() && prefManager.getUser() != null ? "1" : "0");
                    if (webviewDetail != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webviewDetail.evaluateJavascript("javascript:saveSettings(" + settingData.toString() + ")", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                    Log.e("value => ", s);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                }
                // Reload so the page picks up the new subscription state from the server.
                webviewDetail.reload();
            }
        }
    }

    /**
     * Routes each navigation itself and tracks #Save_slote page loads for settings and the rating
     * prompt.
     */
    public class WebViewClient extends android.webkit.WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);


        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("URL SHOULDOVERRIDE", url);

            if (url.equalsIgnoreCase(product.shopLink)) {
                Intent goToMarket =
                        new Intent(Intent.ACTION_VIEW, Uri.parse(product.shopLink));
                startActivity(goToMarket);
            } else {

                if (url.contains("play.google.com")) {

                    Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    try {
                        startActivity(marketIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), "Unable to find market app", Toast.LENGTH_LONG).show();
                    }

                } else if (!"app-host.example".equalsIgnoreCase(Uri.parse(url).getHost())) {
                    // Outside pages open in the browser, away from the app's JavaScript bridge.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

                    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                    if (activityManager != null) {
                        activityManager.getMemoryInfo(memoryInfo);
                        Log.e("MEMSIZE", "Device total memory: " + memoryInfo.totalMem);
                    }

                    // Pages on the app's own host are loaded explicitly, because returning true
                    // stops the WebView from loading them itself.
                    view.loadUrl(url);
                }
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (url.contains("#Save_slote")) {
                if (!areSettingsSent) {
                    areSettingsSent = true;
                    sendSettings();
                }

                if (saveModelCount == 0) {
                    saveModelCount++;
                } else if (saveModelCount >= 1) {
                    if (!prefManager.getIsRatingPopupShowed() && prefManager.getModelSavedCount() >= 2) {
                        showRatingPopup();
                        prefManager.isRatingPopupShowed(true);
                    } else {
                        prefManager.setModelSavedCount(prefManager.getModelSavedCount() + 1);
                    }
                }
            }

            // Reaching a MainScene page with history behind it means the user left the coloring
            // view inside the web app, so the activity closes.
            if (webviewDetail.canGoBack() && url.contains("MainScene")) {
                webviewDetail.destroy();
                finish();
            }
        }
    }

    /**
     * Flashes pnlFlash from opaque to transparent over 500 ms, then captures. The capture waits
     * for the animation to end so the flash is hidden (GONE) and is not in the image. It runs on
     * the UI thread because it is called from the JS bridge thread as well as the permission
     * callback.
     */
    private void screenshotAnimation() {
        runOnUiThread(() -> {
            pnlFlash.setVisibility(View.VISIBLE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(500);

            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    pnlFlash.setVisibility(View.GONE);
                    ScreenshotResult result = screenshotManager.makeScreenshot();
                    // The subscription is kept so onDestroy can dispose it, which stops a capture
                    // that ends after the activity is gone from calling back into it.
                    subscription = result.observe(screenshot -> {
                        saveFileTo(screenshot);
                        return null;
                    }, throwable -> {
                        Toast.makeText(ProductDetailActivity.this, "Unable to capture screenshot", Toast.LENGTH_SHORT).show();
                        return null;
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            pnlFlash.startAnimation(alphaAnimation);

        });


    }

    /**
     * Calls the page's global saveSettings with settingData as an object literal, e.g.
     * saveSettings({"sound":"1","Sfx":"0","HD":"1","is_user_subscribed":"0"}). Requires API 19;
     * the returned value is only logged.
     */
    private void sendSettings() {
        if (webviewDetail != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webviewDetail.evaluateJavascript("javascript:saveSettings(" + settingData.toString() + ")", s -> {
                    Log.e("value => ", s);
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so it does not outlive the activity's
        // window.
        if (webviewDetail != null)
            webviewDetail.destroy();
        super.onDestroy();
        if (subscription != null) {
            subscription.dispose();
        }

    }

    ScreenshotResult.Subscription subscription;

    /**
     * Asks the server whether the logged-in user is subscribed and stores the answer as the
     * purchase flag. Only a value of 1 counts as subscribed and triggers a page reload. The
     * request runs on the IO scheduler and its result is delivered on the main thread, so the view
     * calls inside it are made on the UI thread. Without a logged-in user no request is made.
     */
    private void checkForSubscription() {
        frameProgress.setVisibility(View.VISIBLE);
        if (prefManager.getUser() != null) {
            LanroTraEndpoint.getInstance().checkSubscriptions("https://app-host.example/color_dolls/v1/api/getsubscription?userID=" + prefManager.getUser().id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SubscribedResponseModel>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(SubscribedResponseModel subscribedResponseModel) {
                    prefManager.setIsAppPurchased(subscribedResponseModel.getSubscribed() == 1);
                    if (subscribedResponseModel.getSubscribed() == 1) {
                        webviewDetail.reload();
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {
                    // The overlay is hidden only when the stream completes.
                    frameProgress.setVisibility(View.GONE);
                }
            });
        }

    }


    private void initViews() {
        webviewDetail = findViewById(R.id.webviewDetail);
    }

    /**
     * Back does nothing; the page leaves through its "back" message or a MainScene navigation.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Opens the product's saved slot through the set_session endpoint, which takes the session id
     * and the encoded redirect URL. The product model is appended after the encoded part, so it is
     * not encoded; for model "doll7" the query ends with the encoded base followed by doll7.
     */
    private void loadWebview() {
        String urltoload = "https://app-host.example/color_dolls/Auth/set_session?sid=" + prefManager.getSessionId() + "&redirect_url=" + Constants.encodeURL("https://app-host.example/color_dolls/android#Save_slote/") + product.model;
        // the session id is kept out of the log
        Log.e("URL to Load With login", "https://app-host.example/color_dolls/android#Save_slote/" + product.model);
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
            Log.e("MEMSIZE", "Device total memory: " + memoryInfo.totalMem);
        }
        webviewDetail.loadUrl(urltoload);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (dialogRating != null && dialogRating.isShowing()) {
            dialogRating.dismiss();
            showRatingPopup();
        }
        if (dialogSubscribeNow != null && dialogSubscribeNow.isShowing()) {
            dialogSubscribeNow.dismiss();
            showSubscribeDialog();
        }
    }

    /**
     * Builds the rating dialog, which can't be cancelled by back or outside taps, so the user must
     * press close or one of the two rate actions. Both rate actions set the shown flag and open
     * this app's market page, with a toast if no app can handle it.
     */
    public void showRatingPopup() {
        dialogRating = new Dialog(this);
        dialogRating.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogRating.setContentView(R.layout.dialog_rating);
        dialogRating.setCanceledOnTouchOutside(false);
        dialogRating.setCancelable(false);
        dialogRating.show();
        TextView txtRateImageStar = dialogRating.findViewById(R.id.txtRateImageStar);
        TextView txtRateApp = dialogRating.findViewById(R.id.txtrateapp);
        TextView txtClose = dialogRating.findViewById(R.id.txtclose);
        // Close only dismisses; onPageFinished has already set the shown flag when the popup
        // appeared.
        txtClose.setOnClickListener(view -> {
            dialogRating.dismiss();
        });

        txtRateImageStar.setOnClickListener(view -> {
            dialogRating.dismiss();
            prefManager.isRatingPopupShowed(true);
            Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);

            try {
                startActivity(marketIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "Unable to find market app", Toast.LENGTH_LONG).show();
            }
        });

        txtRateApp.setOnClickListener(view -> {
            dialogRating.dismiss();
            prefManager.isRatingPopupShowed(true);
            Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            try {
                startActivity(marketIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "Unable to find market app", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows the subscribe prompt. A cached subscription.png replaces the layout image when it
     * exists in the cache dir. Pressing subscribe closes this dialog and opens showPurchaseDialog.
     */
    private void showSubscribeDialog() {
        dialogSubscribeNow = new Dialog(this);
        dialogSubscribeNow.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogSubscribeNow.setContentView(R.layout.dialog_subscribe_now);
        dialogSubscribeNow.setCanceledOnTouchOutside(true);
        ImageView img = dialogSubscribeNow.findViewById(R.id.img);
        File imageFile = new File(getCacheDir(), "/subscription.png");
        if (imageFile.exists()) {
            Picasso.get().load(imageFile).into(img);
        }
        TextView txtClose = dialogSubscribeNow.findViewById(R.id.txtclose);
        txtClose.setOnClickListener(v -> dialogSubscribeNow.dismiss());
        TextView txtSubscribeNow = dialogSubscribeNow.findViewById(R.id.txt_subscribe_now);
        txtSubscribeNow.setOnClickListener(v -> {
            dialogSubscribeNow.dismiss();
            showPurchaseDialog();
        });

        dialogSubscribeNow.show();
    }

    /**
     * Shows the plan choice with the cached offering prices and wires terms, privacy, restore and
     * the two purchase buttons. Terms and privacy open the same policy page. A successful restore
     * or purchase sets the flag, pushes is_user_subscribed, reloads the page and calls saveBranch.
     */
    private void showPurchaseDialog() {
        dialogPurchase = new Dialog(this);
        dialogPurchase.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPurchase.setContentView(R.layout.dialog_purchase);
        dialogPurchase.setCanceledOnTouchOutside(true);
        ImageView img = dialogPurchase.findViewById(R.id.img);

        File imageFile = new File(getCacheDir(), "/subscription_plan.png");
        if (imageFile.exists()) {
            Picasso.get().load(imageFile).into(img);
        }

        TextView txtTerms = dialogPurchase.findViewById(R.id.txtTerms);
        TextView txtPrivacyPolicy = dialogPurchase.findViewById(R.id.txtPrivacyPolicy);
        TextView txtRestorePurchase = dialogPurchase.findViewById(R.id.txtRestorePurchase);
        TextView txtPriceMonthly = dialogPurchase.findViewById(R.id.txtPriceMonthly);
        TextView txtPriceYearly = dialogPurchase.findViewById(R.id.txtPriceYearly);

        txtPriceMonthly.setText(monthlyPackagePrice);
        txtPriceYearly.setText(yearlyPackagePrice);

        txtTerms.setOnClickListener(view -> {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.publisher.example/privacy-policy-colorminis")));
            dialogPurchase.dismiss();
        });

        txtRestorePurchase.setOnClickListener(view -> {
            frameProgress.setVisibility(View.VISIBLE);
            // The dialog is dismissed right after this call, so the result shows as a toast-free
            // alert or page reload after the dialog has closed.
            Purchases.getSharedInstance().restorePurchases(new ReceivePurchaserInfoListener() {
                @Override
                public void onReceived(PurchaserInfo purchaserInfo) {
                    frameProgress.setVisibility(View.GONE);
                    Log.e("Purchase restore", "restore purchase");
                    // Any active subscription counts as restored; with none, the purchase flag is
                    // cleared and an alert says nothing was found.
                    if (purchaserInfo.getActiveSubscriptions().size() > 0) {
                        prefManager.setIsAppPurchased(true);
                        try {
                            settingData.put("is_user_subscribed", prefManager.isAppPurchased() && prefManager.getUser() != null ? "1" : "0");
                            if (webviewDetail != null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    webviewDetail.evaluateJavascript("javascript:saveSettings(" + settingData.toString() + ")", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {
                                            Log.e("value => ", s);
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                        }
                        webviewDetail.reload();
                        saveBranch();
                    } else {
                        prefManager.setIsAppPurchased(false);
                        new AlertDialog.Builder(ProductDetailActivity.this)
                                .setMessage("No prior purchases found for your account").setTitle("Restore Purchase")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).show();
                    }
                }

                @Override
                public void onError(PurchasesError error) {
                    frameProgress.setVisibility(View.GONE);
                    Log.e("restore error", error.getMessage());
                    new AlertDialog.Builder(ProductDetailActivity.this)
                            .setMessage(error.getMessage()).setTitle("Restore Purchase Error")
                            .setPositiveButton("Ok", (dialogInterface, i) -> dialogInterface.dismiss()).show();
                }
            });
            dialogPurchase.dismiss();
        });

        txtPrivacyPolicy.setOnClickListener(view -> {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.publisher.example/privacy-policy-colorminis")));
            dialogPurchase.dismiss();
        });


        txtPriceMonthly.setOnClickListener(view -> {
            dialogPurchase.dismiss();

            // Uses the package cached by loadPurchaseOfferings; the purchase flow needs this
            // activity to show the store UI.
            if (monthlyPackage != null) {
                Purchases.getSharedInstance().purchasePackage(ProductDetailActivity.this, monthlyPackage, new MakePurchaseListener() {
                    @Override
                    public void onCompleted(Purchase purchase, PurchaserInfo purchaserInfo) {
                        Log.e("Purchase success", "Purchase Success");
                        // The toast shows the count of active subscriptions after the purchase,
                        // e.g. "1".
                        Toast.makeText(getApplicationContext(), "" + purchaserInfo.getActiveSubscriptions().size(), Toast.LENGTH_LONG).show();
                        prefManager.setIsAppPurchased(true);
                        try {
                            settingData.put("is_user_subscribed", prefManager.isAppPurchased() && prefManager.getUser() != null ? "1" : "0");
                            if (webviewDetail != null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    webviewDetail.evaluateJavascript("javascript:saveSettings(" + settingData.toString() + ")", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {
                                            Log.e("value => ", s);
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                        }
                        webviewDetail.reload();
                        saveBranch();

                    }

                    @Override
                    public void onError(PurchasesError error, boolean userCancelled) {
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        // Errors, including a user cancel, clear the purchase flag.
                        prefManager.setIsAppPurchased(false);
                        Log.e("Purchase Error : ", "Purchase error");
                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), "No Package to purchase", Toast.LENGTH_LONG).show();
            }
        });

        txtPriceYearly.setOnClickListener(view -> {
            dialogPurchase.dismiss();
            // Same flow as the monthly button with the annual package, without the count toast.
            if (yearlyPackage != null) {
                Purchases.getSharedInstance().purchasePackage(ProductDetailActivity.this, yearlyPackage, new MakePurchaseListener() {
                    @Override
                    public void onCompleted(Purchase purchase, PurchaserInfo purchaserInfo) {
                        Log.e("Purchase success", "Purchase Success");
                        prefManager.setIsAppPurchased(true);
                        try {
                            settingData.put("is_user_subscribed", prefManager.isAppPurchased() && prefManager.getUser() != null ? "1" : "0");
                            if (webviewDetail != null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    webviewDetail.evaluateJavascript("javascript:saveSettings(" + settingData.toString() + ")", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {
                                            Log.e("value => ", s);
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                        }
                        webviewDetail.reload();
                        saveBranch();
                    }

                    @Override
                    public void onError(PurchasesError error, boolean userCancelled) {
                        prefManager.setIsAppPurchased(false);
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        Log.e("Purchase Error : ", "Purchase error");

                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), "No Package to purchase", Toast.LENGTH_LONG).show();
            }
        });

        dialogPurchase.show();
    }


    /**
     * Posts branch "dolls" and the user id to the server so the subscription is linked to this
     * branch; each callback is empty, so the response and any error are ignored. Nothing is sent
     * when no user is logged in.
     */
    void saveBranch() {
        if (prefManager.getUser() != null) {
            HashMap<String, String> data = new HashMap<>();
            data.put("branch", "dolls");
            data.put("user_id", prefManager.getUser().id);
            LanroTraEndpoint.getInstance().saveBranchAPI("https://app-host.example/color_dolls/v1/api/SaveBranch", data).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ResponseBody responseBody) {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }
    }
}
