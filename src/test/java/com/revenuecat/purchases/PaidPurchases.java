/*
 * A Purchases subclass that install() places as the shared instance, so code that reads the shared
 * instance gets this billing. Its offerings hold a monthly package at $1.99 and a yearly one at
 * $9.99, and every purchase succeeds.
 */
package com.revenuecat.purchases;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsListener;

import java.util.Arrays;
import java.util.Collections;

/** Test-side billing that answers paid: offers a monthly and a yearly package, and sells them. */
public class PaidPurchases extends Purchases {

    public static void install() {
        sharedInstance = new PaidPurchases();
    }

    public static String appUserId() {
        // Reads the user id field of whichever instance is currently shared.
        return sharedInstance.appUserID;
    }

    @Override
    public void getOfferings(ReceiveOfferingsListener listener) {
        Package monthly = new Package(new SkuDetails("$1.99"));
        Package annual = new Package(new SkuDetails("$9.99"));
        Offering offering = new Offering(Arrays.asList(monthly, annual), monthly, annual);
        // The same offering is also listed under the key "default".
        listener.onReceived(new Offerings(offering, Collections.singletonMap("default", offering)));
    }

    @Override
    public void purchasePackage(Activity activity, Package packageToPurchase, MakePurchaseListener listener) {
        // Completes at once without an error, whatever package was asked for, with purchaser info
        // built from the single string "monthly".
        listener.onCompleted(new Purchase(), new PurchaserInfo(Collections.singleton("monthly")));
    }
}
