/*
 * Answers questions about the device and the app: its Android ID, version, network and location
 * state, and installed packages. It also starts another app or an apk install. Most methods reach
 * the system through MyApplication's app context, so they need no caller context; getDeviceId and
 * isLocationEnabled take one instead.
 */
package com.fenlemex.funmoney.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import com.fenlemex.funmoney.application.MyApplication;

import java.io.File;

/**
 * Device, package and app-version helpers.
 */
public class SystemUtils {

    /**
     * Public and static so the Android ID is read once per process; TestSupport clears it by
     * reflection between tests.
     */
    public static String deviceIdCache;

    public static String getDeviceId(Context context) {
        // Only a null cache is refilled, so if Settings returns null it is asked again on the next
        // call.
        if (deviceIdCache == null) {
            deviceIdCache = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceIdCache;
    }

    public static String getVersionName() throws PackageManager.NameNotFoundException {
        Context context = MyApplication.getAppContext();
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static int getVersionCode() throws PackageManager.NameNotFoundException {
        Context context = MyApplication.getAppContext();
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS provider or the network provider being on counts as enabled.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            MyApplication.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(String packageName) {
        Context context = MyApplication.getAppContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A package with no launcher entry yields a null intent, and then nothing starts.
        if (intent != null) {
            // The app context is not an activity, so a start from it needs the new-task flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void installApk(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getAppContext().startActivity(intent);
    }
}
