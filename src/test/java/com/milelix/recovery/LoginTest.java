/*
 * Tests LoginActivity's password login and QR login against the server that Kiosk starts. The
 * checks cover the saved preferences, the RxBus event, field errors, toasts, and how QR polling
 * behaves once the screen is destroyed. Each test starts and stops Kiosk around itself. polls
 * counts the server's /api/qr_poll requests, and scanned moves the clock on to the next poll.
 */
package com.milelix.recovery;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.milelix.recovery.bean.RxBusBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** J2 password login and J3 QR login, from LoginActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        Kiosk.start();
    }

    @After
    public void tearDown() throws Exception {
        Kiosk.stop();
    }

    @Test
    public void passwordLoginSavesTheSessionAndClosesTheScreen() throws Exception {
        // Recording starts before the login, so the LOGIN_SUCCESSFULLY event cannot be missed.
        List<Object> bus = Kiosk.record();
        Kiosk.login();
        assertTrue(InitApp.getBoolean("logging_status", false));
        // The saved token is "Bearer " followed by one or more word characters.
        assertTrue(InitApp.getString("access_token", "").matches("Bearer \\w+"));
        // The score is saved as the string of a double.
        assertEquals("5000.0", InitApp.getString("score", ""));
        assertEquals(Kiosk.PHONE, InitApp.getString("phone", ""));
        // PHONE is the first member, with userId 1. The QR test's other phone logs in as userId 2.
        assertEquals(1, InitApp.getInt("userId", 0));
        assertTrue(Kiosk.posted(bus, RxBusBean.LOGIN_SUCCESSFULLY));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
        LoginActivity login = Kiosk.open(LoginActivity.class).get();
        // Reports LoginActivity as the top running task, through the ActivityManager shadow,
        // before any submit.
        Kiosk.onTop(login);
        // A phone of a single space is refused as empty.
        Kiosk.submit(login, " ", Kiosk.PASSWORD);
        assertEquals("請輸入機器帳號", ((EditText) login.findViewById(R.id.et_username)).getError().toString());
        Kiosk.submit(login, Kiosk.PHONE, "");
        assertEquals("請輸入密碼", ((EditText) login.findViewById(R.id.et_password)).getError().toString());

        // After a wrong password the screen stays open, the login button is enabled again, and no
        // session is saved.
        Kiosk.submit(login, Kiosk.PHONE, "000000");
        Kiosk.waitFor(() -> ShadowToast.showedToast("信息提示：密碼錯誤"));
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.rl_login).isEnabled());
        assertFalse(InitApp.getBoolean("logging_status", false));
    }

    @Test
    public void qrLoginShowsTheCodePanelOnceScannedAndLogsInWithTheCode() throws Exception {
        LoginActivity login = Kiosk.open(LoginActivity.class).get();
        // Passing null as "before" waits for the first QR code, whatever its text.
        String qr = Kiosk.qrShown(login, null);
        login.findViewById(R.id.ll_tab_qr_code).performClick();
        // The server returns the code that the scanning phone would show, and the member typing it
        // in logs in.
        String code = Kiosk.server.scanQr(qr, "0987654321");
        scanned(login);
        ((EditText) login.findViewById(R.id.code_input_view)).setText(code);
        Kiosk.waitFor(login::isFinishing);
        assertEquals("0987654321", InitApp.getString("phone", ""));
        assertEquals(2, InitApp.getInt("userId", 0));
        assertTrue(InitApp.getBoolean("logging_status", false));
    }

    @Test
    public void aWrongCodeIsRefusedAndAnExpiredQrIsReplaced() throws Exception {
        LoginActivity login = Kiosk.open(LoginActivity.class).get();
        Kiosk.onTop(login);
        String qr = Kiosk.qrShown(login, null);
        login.findViewById(R.id.ll_tab_qr_code).performClick();
        String code = Kiosk.server.scanQr(qr, Kiosk.PHONE);
        scanned(login);
        ((EditText) login.findViewById(R.id.code_input_view)).setText(code.equals("0000") ? "1111" : "0000");
        Kiosk.waitFor(() -> ShadowToast.showedToast("信息提示：驗證碼錯誤"));
        assertFalse(login.isFinishing());

        // A lifetime of 0 makes the current QR expire, so the next poll after the 2 s advance
        // replaces it with a different one.
        Kiosk.server.setQrLifetime(0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Kiosk.qrShown(login, qr);
        // A replacement QR brings the QR panel back and hides the code panel.
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_qr_code).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.rl_auth_code).getVisibility());
    }

    @Test
    public void qrRepliesThatArriveAfterTheScreenIsDestroyedChangeNothing() throws Exception {
        // Holding the stand-in server's lock keeps each reply back until the screen has gone.
        ActivityController<LoginActivity> c;
        synchronized (Kiosk.server) {
            c = Robolectric.buildActivity(LoginActivity.class).setup();
            c.pause().stop().destroy();
        }
        Kiosk.settle();
        // Replies to a screen destroyed before they arrived start no polling.
        assertEquals(0, polls());

        c = Robolectric.buildActivity(LoginActivity.class).setup();
        String qr = Kiosk.qrShown(c.get(), null);
        // Waits until polling has begun, so a poll is due when the clock is moved on.
        Kiosk.waitFor(() -> polls() > 0);
        synchronized (Kiosk.server) {
            Kiosk.server.expireQr(qr);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2)); // the next poll will find it expired
            c.pause().stop().destroy();
        }
        InitApp.saveBoolean("logging_status", true); // the member has logged in meanwhile
        Kiosk.settle();
        // Moves the clock on 61 s past the destruction. The session saved meanwhile must survive a
        // reply that reports the QR expired.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(InitApp.getBoolean("logging_status", false));
    }

    private static long polls() {
        // Counts only exact matches of that path among all requests the server recorded.
        return Kiosk.server.requests().stream().filter("/api/qr_poll"::equals).count();
    }

    /** The next poll (2 s on) finds the QR scanned and shows the code panel. */
    private static void scanned(LoginActivity login) throws InterruptedException {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Kiosk.waitFor(() -> login.findViewById(R.id.rl_auth_code).getVisibility() == View.VISIBLE);
    }
}
