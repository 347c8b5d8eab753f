// Stand-in for the Fabric kit loader, which no registry here serves.
// It only remembers that it was initialized.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static boolean initialized;

    public static void with(Context context, Object... kits) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
