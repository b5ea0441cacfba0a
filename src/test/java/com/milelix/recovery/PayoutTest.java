/*
 * Checks cash payouts started from the CashManagementActivity and GiftActivity buttons, with Kiosk
 * running ApiServer and a DispenserDevice loaded with a given number of notes. setUp starts Kiosk
 * and saves the openScreOut flag, and connect maps /dev/ttyS1 onto a new device before it creates
 * the dispenser service. home opens a screen and waits until its private score matches the balance
 * from get_user_info, and receipt waits for CashDispensingDialog and checks the amount it shows.
 * Each test then compares the device's remaining notes, the server's banknote count for the
 * machine and the member's score.
 */
package com.milelix.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.milelix.recovery.CashDispenserServise.RsCashDispenserServise;
import com.milelix.recovery.bean.RxBusBean;
import com.milelix.recovery.dialog.CashDispensingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.ApiServer;
import standin.DispenserDevice;

/** J8: payouts from tvCashDispensing / tvScreOut with a logged-in member, the stand-in server and dispenser. */
@RunWith(RobolectricTestRunner.class)
public class PayoutTest {
    private ApiServer server;
    private DispenserDevice device;
    private ServiceController<RsCashDispenserServise> service;

    @Before
    public void setUp() {
        server = Kiosk.start();
        // Saved before any test opens a screen, so every screen the test opens finds it.
        InitApp.saveInt("openScreOut", 1);
    }

    @After
    public void tearDown() throws Exception {
        Kiosk.stop();
        if (service != null) service.destroy();
        if (device != null) device.close();
    }

    private void connect(int notes) throws Exception {
        device = new DispenserDevice(notes);
        // The port mapping is saved before create, so the service created next finds it.
        InitApp.saveString("serial_ports", "/dev/ttyS1=" + device.appPath);
        service = Robolectric.buildService(RsCashDispenserServise.class).create();
    }

    /** Opens a screen for the logged-in member and waits for its score from get_user_info. */
    private static <T extends Activity> T home(Class<T> cls, double score) throws InterruptedException {
        T home = Kiosk.open(cls).get();
        // score is a private field, read through reflection; exact == is enough for these
        // whole-number balances.
        Kiosk.waitFor(() -> ReflectionHelpers.<Double>getField(home, "score") == score);
        return home;
    }

    private static CashDispensingDialog receipt(String amount) throws InterruptedException {
        Kiosk.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CashDispensingDialog);
        CashDispensingDialog d = (CashDispensingDialog) ShadowDialog.getLatestDialog();
        // The amount text is compared whole, label included, for example 出鈔金額：3000.
        assertEquals("出鈔金額：" + amount, ((TextView) d.findViewById(R.id.tv_amount)).getText().toString());
        return d;
    }

    @Test
    public void aFullPayoutIsDebitedPaidReportedAndShown() throws Exception {
        // The device starts with 20 notes.
        connect(20);
        server.setScore(Kiosk.PHONE, 3500);
        Kiosk.login();
        List<Object> bus = Kiosk.record();
        // With 3500 points the payout is 3000 in three notes: the device goes from 20 to 17 notes,
        // the server's count drops by three to 97, and 500 points remain.
        home(CashManagementActivity.class, 3500).findViewById(R.id.tv_cash_dispensing).performClick();

        CashDispensingDialog d = receipt("3000");
        // The time line must hold a full yyyy-MM-dd HH:mm:ss timestamp.
        assertTrue(((TextView) d.findViewById(R.id.tv_time)).getText().toString()
                .matches("時間：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(Kiosk.posted(bus, RxBusBean.CASH_DISPENSING_SUCCESSFUL));
        assertTrue(ShadowToast.showedToast("信息提示：全額出鈔3 張完成"));
        assertEquals(17, device.notes());
        // The server's count changes after the dialog appears, so it is polled rather than
        // asserted at once.
        Kiosk.waitFor(() -> server.banknotes(Kiosk.no()) == 97);
        assertEquals(500, server.score(Kiosk.PHONE), 0);
    }

    @Test
    public void aPartialPayoutIsReportedWithTheNotesPaidAndTheRestCreditedBack() throws Exception {
        // Only 2 notes in the device against the 3 that 3500 needs: 2000 is paid, the server's
        // count goes from 3 to 1, and the member keeps 1500, which is the 500 remainder plus the
        // unpaid 1000 credited back.
        connect(2);
        server.setScore(Kiosk.PHONE, 3500);
        server.setBanknotes(Kiosk.no(), 3); // exactly the notes that 3500 takes
        Kiosk.login();
        home(GiftActivity.class, 3500).findViewById(R.id.tv_scre_out).performClick();

        receipt("2000");
        assertEquals(0, device.notes());
        Kiosk.waitFor(() -> server.banknotes(Kiosk.no()) == 1);
        assertEquals(1500, server.score(Kiosk.PHONE), 0);
    }

    @Test
    public void refusalsComeBeforeTheServerIsAsked() throws Exception {
        // Each refusal comes without a payout: a logged-out tap opens LoginActivity; a logged-in
        // tap with no dispenser gives the USB toast; 800 is below the 1000 minimum; and with 3500
        // but only 2 notes on the server the shortage toast appears while neither the score nor
        // the device's 20 notes change.
        GiftActivity gift = Kiosk.open(GiftActivity.class).get();
        gift.findViewById(R.id.tv_scre_out).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(gift).getNextStartedActivity().getComponent().getClassName());
        Kiosk.closeScreens();

        server.setScore(Kiosk.PHONE, 800);
        Kiosk.login();
        gift = home(GiftActivity.class, 800);
        gift.findViewById(R.id.tv_scre_out).performClick();
        Kiosk.waitFor(() -> ShadowToast.showedToast("错误提示：出鈔機未連接，請檢查 USB 連接"));

        connect(20);
        gift.findViewById(R.id.tv_scre_out).performClick();
        Kiosk.waitFor(() -> ShadowToast.showedToast("信息提示：餘額不足1000，無法出鈔"));

        server.setScore(Kiosk.PHONE, 3500);
        server.setBanknotes(Kiosk.no(), 2);
        // A final copy of gift, since the lambda cannot capture the reassigned variable.
        GiftActivity g = gift;
        // Waits until the screen holds 3500, so the click is not judged against the old 800.
        Kiosk.waitFor(() -> ReflectionHelpers.<Double>getField(g, "score") == 3500);
        gift.findViewById(R.id.tv_scre_out).performClick();
        Kiosk.waitFor(() -> ShadowToast.showedToast("信息提示：出鈔機鈔票不足，請聯繫管理人員"));
        assertEquals(3500, server.score(Kiosk.PHONE), 0);
        assertEquals(20, device.notes());
    }
}
