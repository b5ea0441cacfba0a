/*
 * Drives the cash dispenser service through RxBus against a DispenserDevice answering on a serial
 * path, and checks each result event it posts. start points the service at the device's path,
 * starts it and subscribes to result events. payOut posts a dispense request and returns the first
 * result that arrives after it, while waitFor polls and pumps the main looper. The tests cover
 * full, partial and refused payouts, device faults, an unanswered count and a missing port.
 */
package com.milelix.recovery.CashDispenserServise;

import static com.milelix.recovery.bean.RxBusBean.CASH_DISPENSING_FAILED;
import static com.milelix.recovery.bean.RxBusBean.CASH_DISPENSING_SUCCESSFUL;
import static com.milelix.recovery.bean.RxBusBean.PARTIAL_CASH_DISPENSING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.milelix.recovery.InitApp;
import com.milelix.recovery.bean.RxBusBean;
import com.milelix.recovery.utils.RxBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import rx.Subscription;
import standin.DispenserDevice;

/** RsCashDispenserServise driven as the screens drive it: TYPE_DISPENSE_BY_AMOUNT in, results out on RxBus. */
@RunWith(RobolectricTestRunner.class)
public class RsCashDispenserServiseTest {
    /**
     * Expected logText when the requested note count is outside 1 to 999.
     */
    private static final String RANGE = "出鈔張數範圍1~999，超出出鈔範圍";
    /**
     * Copy-on-write because the subscriber may add results on another thread while the test reads
     * them.
     */
    private final List<RxBusBean> results = new CopyOnWriteArrayList<>();
    private DispenserDevice device;
    private ServiceController<RsCashDispenserServise> service;
    private Subscription subscription;

    private void start(String path) throws InterruptedException {
        // Maps /dev/ttyS1 to the device's path so the service opens that port.
        InitApp.saveString("serial_ports", "/dev/ttyS1=" + path);
        service = Robolectric.buildService(RsCashDispenserServise.class, new Intent()).create().startCommand(0, 1);
        subscription = RxBus.getInstance().toObservable(RxBusBean.class).subscribe(event -> {
            // Keeps only the result types, relying on the partial-payout type lying between the
            // success and failure constants.
            if (event.rxBusType >= CASH_DISPENSING_SUCCESSFUL && event.rxBusType <= CASH_DISPENSING_FAILED) {
                results.add(event);
            }
        });
        Thread.sleep(1000); // the service clears the device 500 ms after it connects
    }

    private RxBusBean payOut(int notes, long timeoutMillis) throws InterruptedException {
        // Counting before posting makes the returned event the first result of this request, not
        // of an earlier one.
        int before = results.size();
        RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_DISPENSE_BY_AMOUNT, notes));
        waitFor(() -> results.size() > before, timeoutMillis);
        return results.get(before);
    }

    private static void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Pumping the main looper lets tasks posted there, such as toasts, run while waiting.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last pass, so tasks posted along with the final result run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Unsubscribing first stops results being recorded while the service shuts down.
        subscription.unsubscribe();
        service.destroy();
        if (device != null) {
            device.close();
        }
    }

    @Test
    public void paysOutInFullOrInPartAndRefusesOutOfRangeAndTooSoon() throws Exception {
        device = new DispenserDevice(20);
        start(device.appPath);

        // 1000 notes is outside 1 to 999, so the request fails with the range text.
        RxBusBean event = payOut(1000, 1000);
        assertEquals(CASH_DISPENSING_FAILED, event.rxBusType);
        assertEquals(RANGE, event.logText);
        // A second request straight after is refused as too frequent, with no logText and only a
        // toast.
        event = payOut(3, 1000);
        assertEquals(CASH_DISPENSING_FAILED, event.rxBusType);
        assertNull(event.logText);
        assertTrue(ShadowToast.showedToast("提示：操作过于频繁，请稍后再试"));

        // Waits past the service's minimum gap between requests.
        Thread.sleep(2100);
        event = payOut(3, 15000);
        assertEquals(CASH_DISPENSING_SUCCESSFUL, event.rxBusType);
        assertEquals(3, event.banknote_num);
        assertEquals(17, device.notes());

        // The device will stack after 2 notes, so a request for 5 comes back partial with 2.
        device.stackAfter(2);
        event = payOut(5, 15000);
        assertEquals(PARTIAL_CASH_DISPENSING, event.rxBusType);
        assertEquals(2, event.banknote_num);
        assertTrue(event.logText, event.logText.startsWith("叠钞异常：指令5 张，实际吐出2 张"));

        // Only 17 - 2 = 15 notes remain, so asking for 20 pays 15, reports 5 unpaid and empties
        // the device.
        event = payOut(20, 15000);
        assertEquals(PARTIAL_CASH_DISPENSING, event.rxBusType);
        assertEquals(15, event.banknote_num);
        assertEquals("出鈔機钞票不足，已吐出15 张，未出5 张", event.logText);
        assertEquals(0, device.notes());
    }

    @Test
    public void refusesWhenTheDeviceIsOfflineFaultyOrBusyForOver10Seconds() throws Exception {
        device = new DispenserDevice(20);
        start(device.appPath);

        device.setOffline(true);
        RxBusBean event = payOut(1, 15000);
        assertEquals(CASH_DISPENSING_FAILED, event.rxBusType);
        assertEquals("设备故障：出鈔機離線或無應答", event.logText);

        device.setOffline(false);
        // Error code '1' maps to the exit-jam message.
        device.setError('1');
        Thread.sleep(2100);
        event = payOut(1, 15000);
        assertEquals(CASH_DISPENSING_FAILED, event.rxBusType);
        assertEquals("设备故障：出鈔口卡鈔，請清理出鈔通道", event.logText);

        device.setError('0');
        // Busy for 15 s, longer than 10 s, so the payout is cancelled and no note leaves the
        // device: the count stays 20.
        device.busyFor(15000);
        Thread.sleep(2100);
        event = payOut(1, 20000);
        assertEquals(CASH_DISPENSING_FAILED, event.rxBusType);
        assertEquals("设备长时间繁忙，出钞取消", event.logText);
        assertTrue(ShadowToast.showedToast("提示：设备长时间繁忙，出钞取消"));
        assertEquals(20, device.notes());
    }

    @Test
    public void readsTheCountInASecondRoundAndFailsWhenItIsNeverAnswered() throws Exception {
        device = new DispenserDevice(20);
        start(device.appPath);

        // The first three count queries go unanswered; the count is still read in a later round
        // and the payout succeeds.
        device.leaveCountsUnanswered(3);
        RxBusBean event = payOut(3, 40000);
        assertEquals(CASH_DISPENSING_SUCCESSFUL, event.rxBusType);
        assertEquals(3, event.banknote_num);

        Thread.sleep(500); // the first payout ends only after its result is posted
        // Posted directly, since the wait below watches the device's notes, not the results.
        RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_DISPENSE_BY_AMOUNT, 3));
        waitFor(() -> device.notes() < 17, 10000);
        // Once dispensing has begun the device stops answering, so the count is never confirmed;
        // -1 marks the paid number as unknown.
        device.setSilent(true);
        waitFor(() -> results.size() > 1, 90000);
        event = results.get(1);
        assertEquals(CASH_DISPENSING_FAILED, event.rxBusType);
        assertEquals(-1, event.banknote_num);
        assertEquals("计数查询超时，无法确认实际出钞数量，请检查串口与传感器", event.logText);
    }

    @Test
    public void withoutTheDeviceItIsNotConnectedAndRefusesPayouts() throws Exception {
        // A path with no device behind it leaves the service unconnected, and payouts fail with a
        // toast.
        start("/nonexistent/ttyS1");
        assertFalse(RsCashDispenserServise.isConnected());

        RxBusBean event = payOut(1, 1000);
        assertEquals(CASH_DISPENSING_FAILED, event.rxBusType);
        assertTrue(ShadowToast.showedToast("错误：出鈔機串口未連接"));
    }
}
