/*
 * Checks how a session ends or refreshes on GiftActivity and CashManagementActivity. Sixty seconds
 * without a touch logs out, the back button logs out after its confirmation dialog, and tapping
 * the points icon fetches the balance. assertLoggedOut judges a logout by the cleared
 * logging_status and access_token preferences and a TYPE_USER_LOGOUT event on the recorded bus.
 */
package com.milelix.recovery;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.milelix.recovery.api.Api;
import com.milelix.recovery.bean.RxBusBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** J4 idle logout, J9 logout by the back button and J10 balance refresh, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * Each of the first two tests runs on both home screens in turn.
     */
    private static final List<Class<? extends Activity>> HOMES = List.of(GiftActivity.class, CashManagementActivity.class);

    @Before
    public void setUp() {
        Kiosk.start();
    }

    @After
    public void tearDown() throws Exception {
        Kiosk.stop();
    }

    private static void assertLoggedOut(List<Object> bus) {
        assertFalse(InitApp.getBoolean("logging_status", false));
        assertEquals("", InitApp.getString("access_token", ""));
        assertTrue(Kiosk.posted(bus, RxBusBean.TYPE_USER_LOGOUT));
    }

    @Test
    public void sixtySecondsWithoutATouchLogOutOnEachScreen() throws Exception {
        for (Class<? extends Activity> cls : HOMES) {
            Kiosk.login();
            Activity home = Kiosk.open(cls).get();
            // The back button's dialog is opened first, to check that the idle logout also
            // dismisses it.
            home.findViewById(R.id.back_button).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            List<Object> bus = Kiosk.record();
            // 59 seconds leaves the session on; 2 more, 61 in all, pass the 60-second limit and
            // log out.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(59));
            assertTrue(InitApp.getBoolean("logging_status", false));
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertLoggedOut(bus);
            assertFalse(cls.getSimpleName(), dialog.isShowing());
            assertTrue(home.findViewById(R.id.tv_log_out).isShown());
            Kiosk.closeScreens();
        }
        // LoginActivity by itself also finishes after 61 idle seconds and posts a logout.
        LoginActivity login = Kiosk.open(LoginActivity.class).get();
        List<Object> bus = Kiosk.record();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(login.isFinishing());
        assertTrue(Kiosk.posted(bus, RxBusBean.TYPE_USER_LOGOUT));
    }

    @Test
    public void theBackButtonLogsOutAfterConfirmation() throws Exception {
        for (Class<? extends Activity> cls : HOMES) {
            Kiosk.login();
            Activity home = Kiosk.open(cls).get();
            List<Object> bus = Kiosk.record();
            home.findViewById(R.id.back_button).performClick();
            assertEquals("是否退出登錄", Kiosk.dialogMessage());
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
            assertLoggedOut(bus);
            // This path also clears the saved phone.
            assertEquals("", InitApp.getString("phone", ""));
            assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            Kiosk.closeScreens();
        }
    }

    @Test
    public void tappingThePointsFetchesTheBalance() throws Exception {
        Kiosk.login();
        GiftActivity gift = Kiosk.open(GiftActivity.class).get();
        Kiosk.waitFor(() -> ReflectionHelpers.<Double>getField(gift, "score") == 5000.0);
        // All points taken out: a pushed balance of 0 does not change the screen, the tap does.
        Api.getInstance().score_down(Kiosk.no(), 5000).blockingFirst();
        // The tap fetches the balance, which turns the header to 0.0.
        gift.findViewById(R.id.iv_integral).performClick();
        TextView integral = gift.findViewById(R.id.tv_integral);
        Kiosk.waitFor(() -> integral.getText().toString().equals("0.0"));
    }
}
