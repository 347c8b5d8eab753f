// Stand-in for the wallet SDK's context holder, which no registry here serves.
package com.appcoins.sdk.billing.helpers;

import android.content.Context;

public class WalletUtils {
    private static Context context;

    public static void setContext(Context appContext) {
        context = appContext;
    }
}
