package com.milelix.recovery.utils;

import android.content.Context;
import android.provider.Settings;

import com.milelix.recovery.InitApp;

import java.util.UUID;

/**
 * The machine number sent in the "no" header: a saved "machine_no" wins, then ANDROID_ID, then a
 * random UUID that is saved so it stays the same across launches.
 */
public class GetAndroidUniqueMark {

    public static String getUniqueId(Context context) {
        String saved = InitApp.getString("machine_no", "");
        if (!saved.isEmpty()) {
            return saved;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null && !androidId.isEmpty()) {
            return androidId;
        }
        String uuid = UUID.randomUUID().toString();
        InitApp.saveString("machine_no", uuid);
        return uuid;
    }
}
