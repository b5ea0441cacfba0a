/*
 * Drives MoneyDeviceService with a simulated acceptor and an API host where nothing listens, and
 * watches the RxBus events it posts. setUp creates and starts the service before subscribing, and
 * collects every RxBusBean into events. await scans the collected events every 20 ms, up to 500
 * times (about 10 s), and returns the first one of the requested type.
 */
package com.milelix.recovery.MoneyServise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milelix.recovery.InitApp;
import com.milelix.recovery.bean.RxBusBean;
import com.milelix.recovery.utils.RxBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Subscription;
import standin.AcceptorDevice;

@RunWith(RobolectricTestRunner.class)
public class MoneyDeviceServiceTest {
    /**
     * The subscriber may add events from another thread while the test reads them, so the list is
     * a CopyOnWriteArrayList.
     */
    private final List<RxBusBean> events = new CopyOnWriteArrayList<>();
    private AcceptorDevice acceptor;
    private ServiceController<MoneyDeviceService> service;
    private Subscription subscription;

    @Before
    public void setUp() throws Exception {
        acceptor = new AcceptorDevice();
        InitApp.saveString("serial_ports", "/dev/ttyS3=" + acceptor.appPath);
        // Nothing listens there: a credit fails.
        InitApp.saveString("api_host", "http://127.0.0.1:1");
        service = Robolectric.buildService(MoneyDeviceService.class).create().startCommand(0, 1);
        subscription = RxBus.getInstance().toObservable(RxBusBean.class).subscribe(events::add);
    }

    @After
    public void tearDown() {
        subscription.unsubscribe();
        service.destroy();
        acceptor.close();
    }

    private RxBusBean await(int type) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (RxBusBean event : events) {
                if (event.rxBusType == type) {
                    return event;
                }
            }
            Thread.sleep(20);
        }
        // On timeout the message gives the type and how many events did arrive.
        throw new AssertionError("no event " + type + " in " + events.size());
    }

    @Test
    public void loginEnablesLogoutDisablesNotesCountOnlyWhileEnabledAndAFaultIsReported() throws Exception {
        assertTrue(MoneyDeviceService.getInstance().isConnected());
        RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_USER_LOGIN));
        await(RxBusBean.ACTIVATE_THE_CASH_MACHINE);
        acceptor.insertNote(500);
        // With no server to credit, a 500 note produces TYPE_ACCOUNT_FAILURE carrying 500 as
        // totalAmount.
        assertEquals(500, await(RxBusBean.TYPE_ACCOUNT_FAILURE).totalAmount);

        RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_USER_LOGOUT));
        await(RxBusBean.DISABLE_THE_CASH_MACHINE);
        // Clears the log so that only what follows the logout is counted.
        events.clear();
        acceptor.insertNote(100);
        acceptor.fault('1');
        // The test expects fault code '1' to produce this log text.
        assertEquals("進鈔口卡鈔，請清理進鈔通道", await(RxBusBean.CSCH_COLLECTION_MACHINE_MALFUNCTIONING).logText);
        // After 1.5 s the fault must be the only event, so the 100 note inserted while disabled
        // produced none.
        Thread.sleep(1500);
        assertEquals(1, events.size());
    }
}
