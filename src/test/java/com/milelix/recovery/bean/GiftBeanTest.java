/*
 * Writes a fully filled GiftBean into an Android Parcel, then reads it back twice from the same
 * bytes: once through CREATOR and once through readFromParcel on an empty bean. Both copies must
 * match every field that sample() sets. The file also checks the field copy made by beanToBean1
 * into PrizeDetailBean1, and checks that a null image list comes back null. Robolectric supplies a
 * working Parcel on the JVM.
 */
package com.milelix.recovery.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GiftBeanTest {

    /**
     * Each field gets a distinct value, so a field read back in the wrong order or into the wrong
     * slot shows up as a mismatch.
     */
    private static GiftBean sample() {
        GiftBean bean = new GiftBean();
        bean.setId(7);
        bean.setName("保溫杯");
        bean.setBanner("http://img/banner.png");
        bean.setImage(Arrays.asList("http://img/a.png", "http://img/b.png"));
        bean.setCode("A07");
        bean.setPrice(1500.5);
        bean.setIntroduce("不鏽鋼");
        bean.setUsed_num(2);
        bean.setAll_inventory(10);
        bean.setInventory(8);
        return bean;
    }

    @Test
    public void parcelsEveryFieldInOrderAndCopiesIntoPrizeDetailBean1() {
        GiftBean bean = sample();
        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        // Rewinds to the start before reading, since the position is left at the end of what was
        // written.
        parcel.setDataPosition(0);
        GiftBean back = GiftBean.CREATOR.createFromParcel(parcel);
        // Rewinding again lets readFromParcel read the very same bytes, so both read paths are
        // checked against one write.
        parcel.setDataPosition(0);
        GiftBean refilled = new GiftBean();
        refilled.readFromParcel(parcel);
        parcel.recycle();
        for (GiftBean b : new GiftBean[]{back, refilled}) {
            assertEquals(7, b.getId());
            assertEquals("保溫杯", b.getName());
            assertEquals("http://img/banner.png", b.getBanner());
            assertEquals(bean.getImage(), b.getImage());
            assertEquals("A07", b.getCode());
            // A delta of 0 means the double must come back exactly, bit for bit.
            assertEquals(1500.5, b.getPrice(), 0);
            assertEquals("不鏽鋼", b.getIntroduce());
            assertEquals(2, b.getUsed_num());
            assertEquals(10, b.getAll_inventory());
            assertEquals(8, b.getInventory());
        }

        PrizeDetailBean1 copy = GiftBean.beanToBean1(bean);
        assertEquals(7, copy.getId());
        assertEquals("保溫杯", copy.getName());
        assertEquals("http://img/banner.png", copy.getBanner());
        assertEquals(bean.getImage(), copy.getImage());
        assertEquals("A07", copy.getCode());
        assertEquals(1500.5, copy.getPrice(), 0);
        assertEquals(2, copy.getUsed_num());
        assertEquals(10, copy.getAll_inventory());
        assertEquals(8, copy.getInventory());
    }

    @Test
    public void aNullImageListComesBackNull() {
        GiftBean bean = sample();
        // Only the image list is nulled; the code is still checked below, so the null list must
        // come back null and must also leave the other fields readable.
        bean.setImage(null);
        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        GiftBean back = GiftBean.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertNull(back.getImage());
        assertEquals("A07", back.getCode());
    }
}
