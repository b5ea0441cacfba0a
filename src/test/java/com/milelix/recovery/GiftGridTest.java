/*
 * Checks GiftActivity's grid of the machine's cells as the server reports them: row sizes for each
 * cabinet category, order by code, the cap on the number of cells, the empty view, a reply that
 * arrives after the screen is destroyed, and the result of tapping a cell. grid waits on the main
 * looper until the container holds the expected number of rows.
 */
package com.milelix.recovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milelix.recovery.bean.CabinetBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.ApiServer;

/** J5: GiftActivity's grid of the machine's cabinet cells from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GiftGridTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = Kiosk.start();
    }

    @After
    public void tearDown() throws Exception {
        Kiosk.stop();
    }

    private static ViewGroup grid(GiftActivity gift, int rows) throws InterruptedException {
        ViewGroup grid = gift.findViewById(R.id.gift_container);
        Kiosk.waitFor(() -> grid.getChildCount() == rows);
        return grid;
    }

    @Test
    public void eachCategoryLaysOutItsRowsWithTheCellsSortedByCodeAndCapped() throws Exception {
        // Each entry is a category and its row sizes. The sums are 16, 25 and 16, so with 30 cells
        // from the server the grid shows 16, 25 and 16 and drops the rest.
        Object[][] modes = {{"16A", new int[]{2, 3, 3, 4, 4}}, {"25", new int[]{3, 7, 7, 4, 4}}, {"16B", new int[]{2, 7, 4, 3}}};
        CabinetBean[] cells = new CabinetBean[30];
        for (int i = 0; i < cells.length; i++) {
            // Codes run from "30" down to "1" as the ids rise, so finding "1", "2", … in grid
            // order shows the cells are sorted by code.
            cells[i] = server.cell(i + 1, "" + (30 - i), 0, "禮品" + i, 100);
        }
        for (Object[] mode : modes) {
            server.setCabinets(Kiosk.no(), (String) mode[0], cells);
            int[] rows = (int[]) mode[1];
            ViewGroup grid = grid(Kiosk.open(GiftActivity.class).get(), rows.length);
            int n = 0;
            for (int r = 0; r < rows.length; r++) {
                ViewGroup row = (ViewGroup) grid.getChildAt(r);
                assertEquals(rows[r], row.getChildCount());
                for (int i = 0; i < rows[r]; i++) {
                    // Pre-increment: the first cell is expected to show "1".
                    assertEquals("" + ++n, ((TextView) row.getChildAt(i).findViewById(R.id.item_no)).getText().toString());
                }
            }
            // Closes each screen so the next category is laid out on a new GiftActivity.
            Kiosk.closeScreens();
        }
    }

    @Test
    public void anEmptyCabinetListShowsTheEmptyView() throws Exception {
        server.setCabinets(Kiosk.no(), "16A");
        GiftActivity gift = Kiosk.open(GiftActivity.class).get();
        Kiosk.waitFor(() -> gift.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        // No cells means no rows, with the empty view shown instead.
        assertEquals(0, ((ViewGroup) gift.findViewById(R.id.gift_container)).getChildCount());
    }

    @Test
    public void aCabinetListThatArrivesAfterTheScreenIsDestroyedIsDropped() throws Exception {
        synchronized (server) { // the stand-in server holds its replies until the screen has gone
            Kiosk.open(GiftActivity.class);
            Kiosk.closeScreens();
        }
        // Runs the looper for a second so that the held replies reach the destroyed screen; none
        // of them may reach RxJava's error handler.
        Kiosk.settle();
        assertEquals(List.of(), Kiosk.crashes);
    }

    @Test
    public void tappingACellOpensItsGiftOrSaysWhyNot() throws Exception {
        // Three cells: one without a gift, one marked 1 (already exchanged), and one exchangeable
        // gift with code 3.
        server.setCabinets(Kiosk.no(), "16A", server.cell(1, "1", 0, null, 0),
                server.cell(2, "2", 1, "保溫杯", 500), server.cell(3, "3", 0, "藍牙耳機", 1000));
        GiftActivity gift = Kiosk.open(GiftActivity.class).get();
        // Category 16A is laid out in five rows whatever the number of cells.
        ViewGroup grid = grid(gift, 5);
        ViewGroup first = (ViewGroup) grid.getChildAt(0);
        first.getChildAt(0).performClick();
        assertEquals("沒有可兌換商品", Kiosk.dialogMessage());
        first.getChildAt(1).performClick();
        assertEquals("商品已被兌換", Kiosk.dialogMessage());
        ((ViewGroup) grid.getChildAt(1)).getChildAt(0).performClick();
        // In 16A the first row holds two cells, so the first cell of the second row is code 3, and
        // tapping it opens GiftInfoActivity with that cell as "bean".
        Intent started = shadowOf(gift).getNextStartedActivity();
        assertEquals(GiftInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("3", started.<CabinetBean>getParcelableExtra("bean").getCode());
    }
}
