/*
 * Follows a gift from GiftActivity's grid into GiftInfoActivity: the detail fetched afresh from
 * the server, an exchange order paid by scanning the QR code it shows, and the service request
 * that follows payment. A second test covers an order the server refuses. setUp keeps the
 * ApiServer that Kiosk.start returns, so each test can set the machine's cells and pay orders.
 * tearDown's Kiosk.stop fails the test if RxJava reported a crash.
 */
package com.milelix.recovery;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.milelix.recovery.OpenCabinetServise.GridBoardService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.ApiServer;

/** J6: GiftInfoActivity's gift detail and exchange order, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GiftExchangeTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = Kiosk.start();
    }

    @After
    public void tearDown() throws Exception {
        Kiosk.stop();
    }

    private static String text(GiftInfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    private static void exchange(GiftInfoActivity info) {
        // Taps exchange, then taps OK on the confirmation dialog that the tap opens.
        info.findViewById(R.id.tv_exchange).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
    }

    /** The grid's second cell, code "2". */
    private static View cell(GiftActivity gift) {
        // getChildAt returns null past the end, so this gives null until the first row of the grid
        // has been built.
        ViewGroup row = (ViewGroup) ((ViewGroup) gift.findViewById(R.id.gift_container)).getChildAt(0);
        return row == null ? null : row.getChildAt(1);
    }

    @Test
    public void aMemberExchangesAGiftPaysOnThePhoneAndTheDoorsOpen() throws Exception {
        // Cell 1 has no gift. Cell 2 holds a gift worth 500 and is the cell the test taps.
        server.setCabinets(Kiosk.no(), "16A", server.cell(1, "1", 0, null, 0), server.cell(2, "2", 0, "保溫杯", 500));
        Kiosk.login();
        ActivityController<GiftActivity> home = Kiosk.open(GiftActivity.class);
        GiftActivity gift = home.get();
        Kiosk.waitFor(() -> cell(gift) != null);
        cell(gift).performClick();
        // Keeps GiftActivity's intent for the detail screen, so it can be handed to
        // GiftInfoActivity unchanged.
        Intent started = shadowOf(gift).getNextStartedActivity();
        // Empties the started-services queue, so the later check sees only the service started
        // after payment.
        while (shadowOf(gift).getNextStartedService() != null) {
            // the services InitApp started
        }
        // Pausing the grid lets the resume at the end trigger a reload.
        home.pause();
        // The server changes the gift after the tap, so the detail checks below prove it was
        // fetched again rather than taken from the tapped cell.
        server.setCabinets(Kiosk.no(), "16A", server.cell(1, "1", 0, null, 0), server.cell(2, "2", 0, "保溫杯 大", 600));
        GiftInfoActivity info = Kiosk.open(GiftInfoActivity.class, started).get();
        Kiosk.waitFor(() -> text(info, R.id.tv_name).equals("保溫杯 大"));
        assertEquals("編號：2", text(info, R.id.tv_code));
        // The price 600 is shown as a double, giving "600.0".
        assertEquals("價值積分：600.0", text(info, R.id.tv_price));
        assertEquals("保溫杯 大，兌換後由櫃門取出", text(info, R.id.tv_introduce));
        ViewGroup images = info.findViewById(R.id.ll_images);
        assertEquals(3, images.getChildCount());
        ImageView picture = (ImageView) images.getChildAt(0);
        // the server's picture, fitted to its view (the placeholder is 48 px)
        Kiosk.waitFor(() -> picture.getDrawable().getIntrinsicWidth() == picture.getLayoutParams().width);

        exchange(info);
        ImageView qr = info.findViewById(R.id.iv_pay_qr);
        Kiosk.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        // Decodes the order from the QR bitmap and pays it as the logged-in member.
        server.payOrder(Kiosk.read(qr), Kiosk.PHONE);
        // Moves the paused looper's clock on 2 s, so any work scheduled in that span runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Kiosk.waitFor(() -> info.isFinishing() && ShadowToast.showedToast("信息提示：支付成功，請取走商品"));
        Kiosk.waitFor(() -> shadowOf(gift).peekNextStartedService() != null);
        Intent open = shadowOf(gift).getNextStartedService();
        assertEquals(GridBoardService.class.getName(), open.getComponent().getClassName());
        // Payment starts GridBoardService with the action that opens every door.
        assertEquals("com.example.wanding.ACTION_OPEN_ALL_GRIDS", open.getAction());

        // Keeps the old cell view; after resume the grid is rebuilt, and the wait below holds
        // until a new view has replaced it.
        View before = cell(gift);
        home.resume();
        Kiosk.waitFor(() -> cell(gift) != before);
        cell(gift).performClick();
        // Cell 2 is now reported as already exchanged.
        assertEquals("商品已被兌換", Kiosk.dialogMessage());
    }

    @Test
    public void aRefusedOrderShowsTheServersMessageAndNoQr() throws Exception {
        // The server marks cell 2 with 1, while the intent's cell carries 0. The screen therefore
        // offers the exchange and the server refuses it.
        server.setCabinets(Kiosk.no(), "16A", server.cell(2, "2", 1, "保溫杯", 500));
        Intent intent = new Intent(InitApp.getAppContext(), GiftInfoActivity.class)
                .putExtra("bean", server.cell(2, "2", 0, "保溫杯", 500));
        GiftInfoActivity info = Kiosk.open(GiftInfoActivity.class, intent).get();
        exchange(info);
        Kiosk.waitFor(() -> ShadowToast.showedToast("信息提示：商品已被兌換"));
        // A refused order leaves no QR code, and the exchange button stays visible.
        assertNull(((ImageView) info.findViewById(R.id.iv_pay_qr)).getDrawable());
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_exchange).getVisibility());
    }
}
