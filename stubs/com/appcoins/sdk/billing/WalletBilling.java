// Stand-in for the wallet SDK's billing, which no registry here serves, with only the members
// that PurchaseManager calls. It always answers unpaid: nothing is owned, no price is known and
// no purchase is ever confirmed. Only test code (in this package) sets it to paid.
package com.appcoins.sdk.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WalletBilling {
    private static final String EXTRA_SKU = "sku";

    static boolean paid = false;

    public static boolean isOwned(String sku) {
        return paid;
    }

    public static String getPrice(String sku) {
        return null;
    }

    /**
     * Opens the wallet's purchase screen; its answer comes back through the activity's
     * onActivityResult under requestCode.
     */
    public static void purchase(Activity activity, String sku, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PurchaseActivity.class).putExtra(EXTRA_SKU, sku), requestCode);
    }

    public static boolean isPurchased(int resultCode, Intent data, String sku) {
        return paid && resultCode == Activity.RESULT_OK && data != null && sku.equals(data.getStringExtra(EXTRA_SKU));
    }

    /**
     * The wallet's purchase screen: it answers at once, RESULT_OK with the sku when paid, else
     * RESULT_CANCELED, and closes.
     */
    public static class PurchaseActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(paid ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra(EXTRA_SKU, getIntent().getStringExtra(EXTRA_SKU)));
            finish();
        }
    }
}
