/*
 * Drives GridBoardService under Robolectric against a GridBoardDevice whose path reaches the app
 * through the "serial_ports" preference, with GiftActivity on screen. start saves the preferences,
 * sets the activity up, then drains the recorded service intents and creates and starts only the
 * GridBoardService one. openAllFromTheButton clicks the open-all button and passes the intent that
 * click recorded to that same service controller. Every check polls through await, which idles the
 * main looper between tries so toasts and RxBus posts can land. After each test, stop destroys the
 * service and the activity, then closes the device.
 */
package com.milelix.recovery.OpenCabinetServise;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.milelix.recovery.GiftActivity;
import com.milelix.recovery.InitApp;
import com.milelix.recovery.R;
import com.milelix.recovery.bean.RxBusBean;
import com.milelix.recovery.utils.RxBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import rx.Subscription;
import standin.GridBoardDevice;

@RunWith(RobolectricTestRunner.class)
public class GridBoardServiceTest {
    /**
     * The toast that ends an open-all run; both open-all tests wait for it.
     */
    private static final String OPENED = "信息提示：所有格子已打開完成";
    private GridBoardDevice board;
    private ActivityController<GiftActivity> gift;
    private ServiceController<GridBoardService> service;

    /** GiftActivity on screen, then the GridBoardService that InitApp started, on the board at path. */
    private void start(String path) {
        InitApp.saveString("api_host", "http://127.0.0.1:1");
        // Maps /dev/ttyS4 onto the device's path; it is saved before setup because the service is
        // built here from the intent that setup records.
        InitApp.saveString("serial_ports", "/dev/ttyS4=" + path);
        gift = Robolectric.buildActivity(GiftActivity.class).setup();
        Intent intent;
        // getNextStartedService pops each recorded intent, so the loop drains them all; services
        // other than GridBoardService are skipped and never created.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(GridBoardService.class.getName())) {
                service = Robolectric.buildService(GridBoardService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    private void openAllFromTheButton() {
        gift.get().findViewById(R.id.btn_open_all_grids).performClick();
        // startId 2 follows the 1 used in start; the next recorded intent is taken to be the one
        // the click just started.
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // A 30-second budget; once it runs out the assertion fails with what as its message.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            // Idling runs posted main-thread work such as toasts, and the sleep leaves time for
            // work on other threads.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @After
    public void stop() {
        // service stays null when start found no GridBoardService intent.
        if (service != null) {
            service.destroy();
        }
        gift.pause().stop().destroy();
        if (board != null) {
            board.close();
        }
    }

    @Test
    public void openAllGridsOpensEveryLockOfTheBoard() throws Exception {
        board = new GridBoardDevice(16);
        start(board.appPath);
        openAllFromTheButton();
        await(OPENED, () -> ShadowToast.showedToast(OPENED));
        boolean[] all = new boolean[16];
        Arrays.fill(all, true);
        assertArrayEquals(all, board.lockStates());
    }

    @Test
    public void silentBoardShowsTheDisconnectAndTheServiceReconnectsWhenItAnswers() throws Exception {
        board = new GridBoardDevice(4);
        start(board.appPath);
        // Silencing the board after start makes the service lose its link, so the disconnect toast
        // is expected next.
        board.setSilent(true);
        String lost = "信息提示：格子板連接斷開，正在嘗試重新連接...";
        await(lost, () -> ShadowToast.showedToast(lost));
        boolean[] connected = new boolean[1];
        // Subscribed before the board answers again so a connected event is not missed; the |=
        // keeps the flag true once it is set.
        Subscription sub = RxBus.getInstance().toObservable(RxBusBean.class)
                .subscribe(bus -> connected[0] |= bus.rxBusType == RxBusBean.TYPE_GRID_BOARD_CONNECTED);
        board.setSilent(false);
        await("reconnected", () -> connected[0]);
        sub.unsubscribe();
        // Opening all grids after the reconnect shows that the restored link works.
        openAllFromTheButton();
        await(OPENED, () -> ShadowToast.showedToast(OPENED));
    }

    @Test
    public void noBoardShowsTheConnectionError() throws Exception {
        // No device exists at this path, so the connection error toast is expected.
        start("/nonexistent/grid-board");
        await("error", () -> ShadowToast.showedToast("信息提示：格子板連接錯誤"));
    }
}
