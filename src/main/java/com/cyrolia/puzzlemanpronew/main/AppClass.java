/*
 * Application entry point that runs once per process. It hands the application context to the
 * wallet billing helper and starts the migrator setup. It then sets up crash reporting and mobile
 * ads, builds the game-wide state through GameClass, and registers test device ids for ad
 * requests. Last, it records the device's pixel size in Constants for the rendering code to read.
 */
package com.cyrolia.puzzlemanpronew.main;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.appcoins.migrator.InitialSetup;
import com.appcoins.sdk.billing.helpers.WalletUtils;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class AppClass extends Application {

    public void launchPOA() {
        // Passes the Application both as itself and as its application context.
        InitialSetup.startPOA(this, this.getApplicationContext());
    }

    @Override
    public void onCreate() {

        // The wallet context is set before launchPOA runs, and both happen before super.onCreate.
        setApplicationContextSDK();
        launchPOA();

        super.onCreate();
        Fabric.with(this, new Crashlytics());

        MobileAds.initialize(this);

        //Create the instance of the game controller
        GameClass.getInstance().onCreate(this.getApplicationContext());

        // Ad requests from devices whose ids are in this list are served as test requests once the
        // configuration below is applied.
        List<String> testDevices = new ArrayList<>();
        testDevices.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDevices.add("EB55B036F8CAACA15A05D82785B06D99");
        testDevices.add("5DB4375348B5544F6962F66E08175096");
        testDevices.add("0160B2AF0E054C3FE21AC49DC68C111F");

        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                .setTestDeviceIds(testDevices)
                .build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        WindowManager wm = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            // From API 17, getRealSize gives the full display size in pixels; older versions fall
            // back to the metrics of the default display. If no window service is returned,
            // DEVICE_WIDTH and DEVICE_HEIGHT stay at their default of zero.
            if (Build.VERSION.SDK_INT >= 17) {
                Point realSize = new Point();
                display.getRealSize(realSize);
                Constants.DEVICE_WIDTH = realSize.x;
                Constants.DEVICE_HEIGHT = realSize.y;
			} else {
                Constants.DEVICE_WIDTH = metrics.widthPixels;
                Constants.DEVICE_HEIGHT = metrics.heightPixels;
            }
        }
    }

    public void setApplicationContextSDK() {
        WalletUtils.setContext(getApplicationContext());
    }
}
