package com.cyrolia.puzzlemanpronew.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.appcoins.sdk.billing.WalletBilling;
import com.crashlytics.android.Crashlytics;
import com.cyrolia.puzzlemanpronew.main.GameClass;

/**
 * Buys and checks the full version through the wallet's billing. The purchase answer comes back
 * through the buying activity's onActivityResult, which hands it to GameClass and then here.
 */
public class PurchaseManager {
    private static final String SKU_FULL_VERSION = "full_version";
    private static final int REQUEST_CODE_PURCHASE = 1001;

    /**
     * The store price of the full version; null while no price is known.
     */
    public String price;

    public void onCreate(Context context) {
        if (WalletBilling.isOwned(SKU_FULL_VERSION)) {
            GameClass.getInstance().preferences.fullVersion = true;
        }
        price = WalletBilling.getPrice(SKU_FULL_VERSION);
    }

    public void purchaseFullVersion(Activity activity) {
        Crashlytics.log("PurchaseManager purchaseFullVersion");
        WalletBilling.purchase(activity, SKU_FULL_VERSION, REQUEST_CODE_PURCHASE);
    }

    /**
     * Returns false for any other request code. For its own it returns true, and turns the full
     * version on only when billing confirms the purchase.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PURCHASE) {
            return false;
        }
        if (WalletBilling.isPurchased(resultCode, data, SKU_FULL_VERSION)) {
            GameClass.getInstance().preferences.fullVersion = true;
        }
        return true;
    }
}
