/*
 * Sets up process-wide state when the application starts: a static handle to itself as the app
 * context and a private SharedPreferences file named recovery. It then starts the dispenser, note
 * acceptor and lock board services. The static getters and savers wrap that file for code that has
 * no Context; writes use apply, so a read right after a save already sees the new value while the
 * disk write finishes in the background.
 */
package com.milelix.recovery;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.milelix.recovery.CashDispenserServise.RsCashDispenserServise;
import com.milelix.recovery.MoneyServise.MoneyDeviceService;
import com.milelix.recovery.OpenCabinetServise.GridBoardService;

/**
 * The application: keeps the app context and the settings and session keys (SharedPreferences),
 * and starts the three device services.
 */
public class InitApp extends Application {
    private static InitApp instance;
    private static SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both statics are set before the services are started, and the services read settings
        // such as serial_ports through these methods.
        instance = this;
        preferences = getSharedPreferences("recovery", Context.MODE_PRIVATE);
        startService(new Intent(this, RsCashDispenserServise.class));
        startService(new Intent(this, MoneyDeviceService.class));
        startService(new Intent(this, GridBoardService.class));
    }

    public static Context getAppContext() {
        return instance;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static void deleteKey(String key) {
        preferences.edit().remove(key).apply();
    }
}
