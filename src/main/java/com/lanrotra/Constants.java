/*
 * Static endpoints and helpers shared across the app: the URL constants build on BASE_PATH by
 * string concatenation, so changing it moves every derived path. The helpers check connectivity,
 * validate emails, show a one-button alert, form-encode text and classify a screen as
 * tablet-sized. The purchase helpers tie RevenueCat to a user id and copy whether any subscription
 * is active into PrefManager; getPurchaseStatus needs Purchases configured first, which
 * LanroTraApplication does at start-up.
 */
package com.lanrotra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Display;

import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public class Constants {
    public static final int GOOGLE_SIGN_IN_CODE = 1001;
    public static final String BASE_URL = "https://api.example/color_dolls/Auth/";
    public static final String LOGIN_BASE_URL = "https://api.example/color/Auth/email_auth";
    public static final String REGISTER_BASE_URL = "https://api.example/color/Auth/email_signup";
    public static final String WELCOME_CARD_IMAGE_PATH = "assets/img/helpers/";

    public static final String BASE_PATH = "https://api.example/color_dolls/";
    public static final String BASE_PATH_SAVE_BRANCH = BASE_PATH + "v1/api/SaveBranch";
    public static final String BASE_PATH_SUBSCRIPTION = BASE_PATH + "getSubscriptionStatus?userID=";
    public static final String PATH_TO_CSV = BASE_PATH + "assets/cvs/Real3d_V2_ios.csv";
    public static final String PATH_TO_JSON = BASE_PATH + "assets/cvs/APP-LINK.js";
    public static final String CATEGORY_IMAGE_URL = BASE_PATH + "assets/img/category/";
    public static final String PRODUCT_IMAGE_BASE_PATH = BASE_PATH + "assets/img/icons/";
    public static final String PRODUCT_DETAIL_BASE_URL = BASE_PATH + "android#Save_slote/";
    public static final String PRODUCT_DETAIL_BASE_URL_WITH_LOGIN = BASE_PATH + "Auth/set_session?";
    public static final String PRIVACY_POLICY_URL = "https://www.policy.example/privacy-policy";

    public static final String PURCHASE_KEY = "YOUR_REVENUECAT_API_KEY";

    /**
     * Last result of checkInternetConnection, shared by every caller; it keeps its old value when
     * a check throws.
     */
    public static boolean connected;

    /**
     * Reports connected only when an active network exists and is both available and connected;
     * with no active network the result is false.
     */
    public static boolean checkInternetConnection(Context context) {

        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            connected = activeNetwork != null &&
                    activeNetwork.isAvailable() &&
                    activeNetwork.isConnected();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return connected;
    }

    // Validate email
    public static boolean isValidEmailId(String email) {

        return Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z_\\s]{2,4}", Pattern.CASE_INSENSITIVE).matcher(email).matches();

    }

    /**
     * The context must be able to show a dialog window, such as an activity; the title is the app
     * name and the Ok button only dismisses.
     */
    public static void showAlert(Context mActiveContext, String message) {
        new AlertDialog.Builder(mActiveContext)
                .setTitle(mActiveContext.getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Configures Purchases again, this time with the user id as the app user id, so later purchase
     * lookups use that id.
     */
    public static void configureUserIdToPurchase(Context mContext, int userId) {
        Purchases.configure(mContext, Constants.PURCHASE_KEY, String.valueOf(userId));
    }


    public static void getPurchaseStatus(Context mContext) {

        final PrefManager prefManager = new PrefManager(mContext);

        // Runs asynchronously: the flag becomes true when at least one subscription is active,
        // false when none are, and stays as it was when the lookup fails.
        final ReceivePurchaserInfoListener purchaserInfoListener = new ReceivePurchaserInfoListener() {

            @Override
            public void onReceived(PurchaserInfo purchaserInfo) {
                if (purchaserInfo.getActiveSubscriptions().size() > 0) {
                    prefManager.setIsAppPurchased(true);
                } else {
                    prefManager.setIsAppPurchased(false);
                }
            }

            @Override
            public void onError(PurchasesError error) {
            }
        };
        Purchases.getSharedInstance().getPurchaserInfo(purchaserInfoListener);

    }

    /**
     * Form-encodes with UTF-8, so "a b/c" becomes "a+b%2Fc"; if encoding throws, the input comes
     * back unchanged.
     */
    public static String encodeURL(String url) {

        try {
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    public static boolean checkIsTablet(Activity activity) {

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Int pixels divided by float dpi give inches; 1200x1920 pixels at 213 dpi is about 5.63
        // by 9.01 inches, a 10.6-inch diagonal, so it counts as a tablet.
        float yInches = metrics.heightPixels / metrics.ydpi;
        float xInches = metrics.widthPixels / metrics.xdpi;
        double diagonalInches = Math.sqrt(Math.pow(xInches, 2.0) + Math.pow(yInches, 2.0));
        return diagonalInches >= 7.0;
    }
}
