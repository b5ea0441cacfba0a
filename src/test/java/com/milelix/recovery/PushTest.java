/*
 * Checks that server pushes reach the screens. A balance change updates the header text and stored
 * score on both home screens, and a forced logout clears the session and opens LoginActivity. A
 * paid cabinet order records a GridBoardService start with the open-all action, and a close push
 * finishes both home screens. After a confirmed logout or an idle logout, no balance event is
 * posted. Kiosk starts ApiServer and logs in for each test, and score reads a screen's private
 * balance field.
 */
package com.milelix.recovery;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.milelix.recovery.OpenCabinetServise.GridBoardService;
import com.milelix.recovery.api.Api;
import com.milelix.recovery.bean.RxBusBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import standin.ApiServer;

/** J11: the server's pushes through MessagePusher to the screens, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = Kiosk.start();
    }

    @After
    public void tearDown() throws Exception {
        Kiosk.stop();
    }

    private static double score(Activity home) {
        // Reads the private score field of a home screen through reflection.
        return ReflectionHelpers.<Double>getField(home, "score");
    }

    @Test
    public void aBalanceChangeOnTheServerReachesTheHeaderAndThePayoutBalance() throws Exception {
        Kiosk.login();
        // Both home screens are open together, so one push must reach each of them.
        List<Activity> homes = List.of(Kiosk.open(GiftActivity.class).get(), Kiosk.open(CashManagementActivity.class).get());
        for (Activity home : homes) {
            Kiosk.waitFor(() -> score(home) == 5000.0);
        }
        // Each screen asks for the balance in onCreate and again in onResume: a late answer would
        // write 5000 over the pushed balance, so let all four land first.
        Kiosk.waitFor(() -> server.requests().stream().filter("/api/get_user_info"::equals).count() == 4);
        // Extra time and a looper idle after the fourth request let those answers be applied
        // before the push is sent.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        // Raising 5000 by 1000 must show 6000.0 in both headers and in both stored scores.
        Api.getInstance().set_score_up(Kiosk.no(), 1000).blockingFirst();
        for (Activity home : homes) {
            TextView integral = home.findViewById(R.id.tv_integral);
            Kiosk.waitFor(() -> integral.getText().toString().equals("6000.0"));
            assertEquals(6000.0, score(home), 0);
        }
    }

    @Test
    public void aForcedLogoutClearsTheSessionAndOpensLogin() throws Exception {
        Kiosk.login();
        GiftActivity gift = Kiosk.open(GiftActivity.class).get();
        server.forceLogout(Kiosk.PHONE);
        Kiosk.waitFor(() -> ShadowToast.showedToast("信息提示：您的賬號已下線，請重新登錄。"));
        // The session is checked through the logging_status and access_token preferences.
        assertFalse(InitApp.getBoolean("logging_status", false));
        assertEquals("", InitApp.getString("access_token", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(gift).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMachinePushesOpenAllGridsAndCloseTheHomeScreens() throws Exception {
        Kiosk.login();
        GiftActivity gift = Kiosk.open(GiftActivity.class).get();
        CashManagementActivity cash = Kiosk.open(CashManagementActivity.class).get();
        // Drains the services started so far, so the next recorded service is the one caused by
        // the push.
        while (shadowOf(gift).getNextStartedService() != null) {
            // the services InitApp started
        }
        // Creating an order and paying it on the server leads the server to push to the machine.
        String order = Api.getInstance().create_cabinet_order(Kiosk.no(), 1).blockingFirst().data.getOrder_no();
        server.payOrder(order, Kiosk.PHONE);
        // peek leaves the intent in place, so the next line can take it.
        Kiosk.waitFor(() -> shadowOf(gift).peekNextStartedService() != null);
        Intent open = shadowOf(gift).getNextStartedService();
        assertEquals(GridBoardService.class.getName(), open.getComponent().getClassName());
        assertEquals("com.example.wanding.ACTION_OPEN_ALL_GRIDS", open.getAction());

        server.pushClose(Kiosk.no());
        // The close push must finish both screens.
        Kiosk.waitFor(() -> gift.isFinishing() && cash.isFinishing());
    }

    @Test
    public void logoutAndIdleLogoutLeaveTheMembersChannel() throws Exception {
        Kiosk.login();
        Kiosk.open(GiftActivity.class).get().findViewById(R.id.back_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // Confirming the back-button dialog must make the server see the member's channel
        // unsubscribed.
        Kiosk.waitFor(() -> !server.subscribed(Kiosk.PHONE));
        // Recording starts after the first logout, so a balance event posted after either later
        // score change fails the final assertion.
        List<Object> bus = Kiosk.record();
        Api.getInstance().set_score_up(Kiosk.no(), 1000).blockingFirst();
        Kiosk.closeScreens();

        Kiosk.login();
        Kiosk.open(CashManagementActivity.class);
        // 61 seconds of looper time passes the 60-second idle logout.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        Kiosk.waitFor(() -> !server.subscribed(Kiosk.PHONE));
        Api.getInstance().set_score_up(Kiosk.no(), 1000).blockingFirst();
        // Gives any delivered balance push time to arrive before checking that none was posted.
        Thread.sleep(200);
        assertFalse(Kiosk.posted(bus, RxBusBean.PUSHER_BALANCE));
    }
}
