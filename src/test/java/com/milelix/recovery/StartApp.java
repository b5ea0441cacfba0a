/*
 * Wires three serial devices and ApiServer into the app's preferences before any service runs.
 * serial_ports is built up one entry at a time as /dev/ttyS1, /dev/ttyS4 and /dev/ttyS3, and
 * api_host and pusher_url point at the server. Every service intent recorded so far is then turned
 * into a created and started service. The manifest's launcher activity is matched against the
 * screen property, and the main looper and wall clock advance together in 100 ms steps until the
 * time runs out. The device objects and the server are closed only after the screenshot has been
 * written.
 */
package com.milelix.recovery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milelix.recovery.utils.GetAndroidUniqueMark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.AcceptorDevice;
import standin.GridBoardDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.DispenserDevice;
import standin.ApiServer;

/**
 * The start command (README): runs the app under Robolectric from the manifest's launcher entry
 * chosen by -Dscreen=gift|cash, with the services that the app starts created and started, for
 * -Dseconds, then prints what the screen shows and writes target/screen-<screen>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Any value other than cash selects GiftActivity.
        String screen = System.getProperty("screen", "gift");
        long seconds = Long.parseLong(System.getProperty("seconds", "10"));
        // Stand-ins first: "serial_ports" maps the device paths onto them before the services open
        // them; the other devices append ";/dev/ttySn=" + appPath to it.
        DispenserDevice dispenser = new DispenserDevice(20);
        InitApp.saveString("serial_ports", "/dev/ttyS1=" + dispenser.appPath);
        // The InitApp instance supplies the machine id and the list of recorded service intents.
        InitApp app = (InitApp) RuntimeEnvironment.getApplication();
        GridBoardDevice gridBoard = new GridBoardDevice(16);
        String ports = InitApp.getString("serial_ports", "");
        // After this, serial_ports reads /dev/ttyS1=<dispenser path>;/dev/ttyS4=<board path>; the
        // empty check avoids a leading semicolon.
        InitApp.saveString("serial_ports", (ports.isEmpty() ? "" : ports + ";") + "/dev/ttyS4=" + gridBoard.appPath);
        AcceptorDevice acceptor = new AcceptorDevice();
        // No empty check here, since the string already holds two entries.
        InitApp.saveString("serial_ports", InitApp.getString("serial_ports", "") + ";/dev/ttyS3=" + acceptor.appPath);
        ApiServer server = ApiServer.start();
        InitApp.saveString("api_host", server.url());
        InitApp.saveString("pusher_url", server.wsUrl());
        System.out.println("stand-in server: " + server.url() + " (machine no " + GetAndroidUniqueMark.getUniqueId(app) + ")");

        Intent started;
        // Each recorded intent is popped once and builds its own service with startId 1; any
        // Service subclass is accepted.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(cls, started).create().startCommand(0, 1);
            System.out.println("service started: " + cls.getSimpleName());
        }

        String launcher = null;
        // The last matching name wins; if none matches, launcher stays null and Class.forName
        // throws.
        for (String name : AppStartTest.launcherActivities()) {
            if (name.endsWith(screen.equals("cash") ? ".CashManagementActivity" : ".GiftActivity")) {
                launcher = name;
            }
        }
        Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class),
                new Intent(Intent.ACTION_MAIN).setClassName(app, launcher)).setup().get();
        long end = System.currentTimeMillis() + seconds * 1000;
        // Each step advances looper time and real time by 100 ms, so both posted main-thread work
        // and background threads get to run.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        System.out.println("screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        // Only the latest toast's text is printed, next to the total count.
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("latest of " + ShadowToast.shownToastCount() + " toasts: " + ShadowToast.getTextOfLatestToast());
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode lets draw
        // render real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // target/ must already exist, or opening the stream throws.
        File png = new File("target/screen-" + screen + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        acceptor.close();
        gridBoard.close();
        dispenser.close();
        server.close();
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped along with all its children, empty texts print nothing, and the
        // indent stays the same at every depth.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
