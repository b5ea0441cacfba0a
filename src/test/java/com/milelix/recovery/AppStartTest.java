/*
 * Robolectric test of app start-up. The application must have started exactly the dispenser, money
 * and grid-board services, in that order. Each launcher activity must then start and show its top
 * bar, log-out control and main content.
 */
package com.milelix.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;


import com.milelix.recovery.CashDispenserServise.RsCashDispenserServise;
import com.milelix.recovery.MoneyServise.MoneyDeviceService;
import com.milelix.recovery.OpenCabinetServise.GridBoardService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The manifest's launcher entries, in manifest order. */
    static List<String> launcherActivities() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.milelix.recovery");
        List<String> names = new ArrayList<>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            names.add(info.activityInfo.name);
        }
        // Sorted alphabetically, so the expected list below is compared by class name regardless
        // of manifest order.
        Collections.sort(names);
        return names;
    }

    @Test
    public void bothHomeScreensStartFromTheLauncherAndTheAppStartsTheDeviceServices() throws Exception {
        InitApp app = (InitApp) RuntimeEnvironment.getApplication();
        List<String> started = new ArrayList<>();
        Intent service;
        // Drains the queue of services the application started, oldest first; assertEquals then
        // demands that exact order and no others.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            started.add(service.getComponent().getClassName());
        }
        assertEquals(List.of(RsCashDispenserServise.class.getName(), MoneyDeviceService.class.getName(),
                GridBoardService.class.getName()), started);

        // Cash management sorts before gift by name, matching the sorted list.
        assertEquals(List.of(CashManagementActivity.class.getName(), GiftActivity.class.getName()), launcherActivities());
        for (String name : launcherActivities()) {
            Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, name);
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
            // Runs tasks already posted to the main looper, so views set up asynchronously are in
            // place before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            Activity activity = controller.get();
            View bar = activity.findViewById(R.id.top_vv);
            // isShown needs the view and all its ancestors to be visible; a missing id gives null
            // here and the test errors.
            assertTrue(name, bar.isShown());
            assertTrue(name, activity.findViewById(R.id.tv_log_out).isShown());
            int content = activity instanceof GiftActivity ? R.id.btn_open_all_grids : R.id.tv_cash_dispensing;
            assertTrue(name, activity.findViewById(content).isShown());
            // Destroys each activity before the next one starts.
            controller.pause().stop().destroy();
        }
    }
}
