/*
 * Adjusts a window's system UI and focus flags for dialogs.
 */
package com.milelix.recovery.utils;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DialogUtil {

    /**
     * Keeps the kiosk in full screen while the dialog is shown.
     */
    public static void hideNavigationBar(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public static void clearFocusNotAle(Window window) {
        // Removing FLAG_NOT_FOCUSABLE lets the window take focus, and with it key and
        // soft-keyboard input.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
