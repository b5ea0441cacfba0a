package com.milelix.recovery;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.milelix.recovery.bean.RxBusBean;
import com.milelix.recovery.utils.GetAndroidUniqueMark;
import com.milelix.recovery.utils.RxBus;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import rx.Subscription;
import standin.ApiServer;

/**
 * Test helper: the stand-in server that the settings point the app at, screens opened on it and
 * closed after the test, waits on the paused main looper, a real password login, the RxBus events,
 * and the crashes that the test must not have.
 */
final class Kiosk {
    static final String PHONE = "0912345678", PASSWORD = "123456";
    static ApiServer server;
    private static final List<ActivityController<?>> open = new ArrayList<>();
    private static final List<Subscription> subscriptions = new ArrayList<>();
    /** What RxJava hands to the thread's uncaught-exception handler, which on a device ends the app. */
    static final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    static ApiServer start() {
        server = ApiServer.start();
        crashes.clear();
        RxJavaPlugins.setErrorHandler(crashes::add);
        InitApp.saveString("api_host", server.url());
        InitApp.saveString("pusher_url", server.wsUrl());
        return server;
    }

    static void stop() throws Exception {
        closeScreens();
        subscriptions.forEach(Subscription::unsubscribe);
        subscriptions.clear();
        MessagePusher.Companion.getInstance(InitApp.getAppContext()).destroy();
        server.close();
        RxJavaPlugins.reset();
        if (!crashes.isEmpty()) throw new AssertionError("crashed", crashes.get(0));
    }

    static <T extends Activity> ActivityController<T> open(Class<T> cls) {
        return open(cls, null);
    }

    static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        open.add(c);
        return c;
    }

    static void closeScreens() {
        for (int i = open.size() - 1; i >= 0; i--) {
            try {
                open.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already destroyed
            }
        }
        open.clear();
    }

    /** The machine number the app sends in the "no" header. */
    static String no() {
        return GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext());
    }

    /** Runs the main looper until cond holds; 10 s at most. */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a second, so that any reply still on its way arrives. */
    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Fills LoginActivity's password form and taps rlLogin. */
    static LoginActivity submit(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.et_username)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.rl_login).performClick();
        return login;
    }

    /** Logs the first member in through LoginActivity, closes that screen, waits for the pusher to join its channel. */
    static void login() throws InterruptedException {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        waitFor(submit(c.get(), PHONE, PASSWORD)::isFinishing);
        c.pause().stop().destroy();
        waitFor(() -> server.subscribed(PHONE));
    }

    /** Lets LoginActivity find itself on top of the running tasks, as a device reports it. */
    static void onTop(LoginActivity login) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(login, LoginActivity.class);
        shadowOf(login.getSystemService(ActivityManager.class)).setTasks(List.of(task));
    }

    /** Waits for a QR code other than `before` on LoginActivity and reads it as a phone would. */
    static String qrShown(LoginActivity login, String before) throws InterruptedException {
        ImageView iv = login.findViewById(R.id.iv_qr_code);
        String[] text = {null};
        waitFor(() -> iv.getDrawable() instanceof BitmapDrawable && !(text[0] = read(iv)).equals(before));
        return text[0];
    }

    /** Reads the QR code shown in iv. */
    static String read(ImageView iv) {
        Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Records what is posted on RxBus from now on. */
    static List<Object> record() {
        List<Object> events = new CopyOnWriteArrayList<>();
        subscriptions.add(RxBus.getInstance().toObservable(Object.class).subscribe(events::add));
        return events;
    }

    static boolean posted(List<Object> events, int type) {
        return events.stream().anyMatch(e -> e instanceof RxBusBean && ((RxBusBean) e).rxBusType == type);
    }

    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString();
    }
}
