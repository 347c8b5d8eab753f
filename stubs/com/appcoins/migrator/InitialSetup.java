// Stand-in for the wallet SDK's proof-of-attention start, which no registry here serves.
// It starts nothing.
package com.appcoins.migrator;

import android.app.Application;
import android.content.Context;

public class InitialSetup {
    public static void startPOA(Application application, Context context) {
    }
}
