// Stand-in for the wallet SDK's context holder, which no registry here serves. It keeps nothing.
package com.appcoins.sdk.billing.helpers;

import android.content.Context;

public class WalletUtils {
    public static void setContext(Context appContext) {
    }
}
