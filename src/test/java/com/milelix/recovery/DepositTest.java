/*
 * Runs a deposit through a simulated bill acceptor from both GiftActivity and
 * CashManagementActivity, and checks the deposit dialog's running total against the score the
 * server credits. setUp saves the acceptor's path as the serial port and sets openScreIn before
 * MoneyDeviceService is created, so both settings are in place when the service starts. tearDown
 * stops Kiosk, then destroys the service, then closes the acceptor. Both tests go through
 * startDeposit, which returns the CopyDialog that shows reads.
 */
package com.milelix.recovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.TextView;

import com.milelix.recovery.MoneyServise.MoneyDeviceService;
import com.milelix.recovery.dialog.CopyDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.AcceptorDevice;

/** J7: deposits from GiftActivity's tvScreIn and CashManagementActivity's tvInsertCash. */
@RunWith(RobolectricTestRunner.class)
public class DepositTest {
    private AcceptorDevice acceptor;
    private ServiceController<MoneyDeviceService> service;

    @Before
    public void setUp() throws Exception {
        Kiosk.start();
        acceptor = new AcceptorDevice();
        // Maps the port name to the acceptor's path. The setting has to be saved before the
        // service is built two lines below.
        InitApp.saveString("serial_ports", "/dev/ttyS3=" + acceptor.appPath);
        InitApp.saveInt("openScreIn", 1);
        service = Robolectric.buildService(MoneyDeviceService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        Kiosk.stop();
        service.destroy();
        acceptor.close();
    }

    /** Taps the screen's deposit button and waits for the acceptor's dialog. */
    private static Dialog startDeposit(Activity screen) throws InterruptedException {
        // GiftActivity's deposit button is tv_scre_in. Any other screen is expected to have
        // tv_insert_cash.
        screen.findViewById(screen instanceof GiftActivity ? R.id.tv_scre_in : R.id.tv_insert_cash).performClick();
        // Kiosk.waitFor keeps running the main looper until the newest dialog is a CopyDialog, or
        // fails after 10 s.
        Kiosk.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CopyDialog);
        return ShadowDialog.getLatestDialog();
    }

    private static boolean shows(Dialog copy, String amount) {
        // The match is on the whole text (the prefix plus the amount), so waiting for "1500"
        // passes only once the total reaches 1500, not on the earlier "500".
        return ((TextView) copy.findViewById(R.id.tv_amount)).getText().toString().equals("已投入：" + amount);
    }

    @Test
    public void twoNotesAreCreditedAndAddedUpAndSubmitStopsTheAcceptor() throws Exception {
        for (Class<? extends Activity> cls : List.of(GiftActivity.class, CashManagementActivity.class)) {
            Kiosk.login(); // closing a GiftActivity ends the session
            // Expected scores are relative to this baseline: 500 + 1000 gives before + 1500.
            double before = Kiosk.server.score(Kiosk.PHONE);
            // Toast baseline for the wait below, which expects exactly three more toasts once the
            // dialog has closed.
            int toasts = ShadowToast.shownToastCount();
            Dialog copy = startDeposit(Kiosk.open(cls).get());
            acceptor.insertNote(500);
            Kiosk.waitFor(() -> shows(copy, "500"));
            acceptor.insertNote(1000);
            Kiosk.waitFor(() -> shows(copy, "1500"));
            // Each note is credited to the server as it arrives, not only on submit; the delta is
            // 0, so the sum must be exact.
            assertEquals(before + 1500, Kiosk.server.score(Kiosk.PHONE), 0);
            // A note stacked as the member taps 完成 is credited after the dialog has gone.
            acceptor.insertNote(100);
            copy.findViewById(R.id.tv_submit).performClick();
            Dialog closing = ShadowDialog.getLatestDialog();
            // Tapping submit hides the CopyDialog and puts a ProgressDialog on top while the
            // acceptor is stopped.
            assertTrue(closing instanceof ProgressDialog && !copy.isShowing());
            Kiosk.waitFor(() -> !closing.isShowing() && ShadowToast.shownToastCount() == toasts + 3);
            // Runs any main-looper work still queued, so the late note's credit has landed before
            // the score check.
            shadowOf(getMainLooper()).idle();
            // Worked total: 500 + 1000 + the 100 stacked at submit gives before + 1600.
            assertEquals(before + 1600, Kiosk.server.score(Kiosk.PHONE), 0);
            // Closes the screen so the next class in the loop starts from a fresh screen and a
            // fresh login.
            Kiosk.closeScreens();
        }
    }

    @Test
    public void notLoggedInRefusedCreditFaultAndNoAcceptor() throws Exception {
        CashManagementActivity screen = Kiosk.open(CashManagementActivity.class).get();
        screen.findViewById(R.id.tv_insert_cash).performClick();
        // With no login, tapping the deposit button starts LoginActivity instead of a deposit.
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The app counts as logged in, the server has no member on this machine: it refuses the credit.
        InitApp.saveBoolean("logging_status", true);
        startDeposit(screen);
        acceptor.insertNote(100);
        // The server has no member here, so the credit for the 100 note is refused and this toast
        // appears.
        Kiosk.waitFor(() -> ShadowToast.showedToast("信息提示：入帳失敗"));
        // The test expects fault code '2' to produce the toast checked on the next line.
        acceptor.fault('2');
        Kiosk.waitFor(() -> ShadowToast.showedToast("信息提示：錢箱已滿，請清空錢箱"));

        // The service is rebuilt on a path that does not exist. A tap must then report that the
        // acceptor is not connected.
        service.destroy();
        InitApp.saveString("serial_ports", "/dev/ttyS3=/nonexistent/acceptor");
        service = Robolectric.buildService(MoneyDeviceService.class).create();
        screen.findViewById(R.id.tv_insert_cash).performClick();
        Kiosk.waitFor(() -> ShadowToast.showedToast("信息提示：進鈔機未連接"));
    }
}
