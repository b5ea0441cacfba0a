package com.milelix.recovery.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One cabinet cell. Parcelable so it can be passed to the detail page as the "bean" extra.
 */
public class CabinetBean implements Parcelable {

    private int id;
    private String code;
    /**
     * 1 or 3 means the gift in this cell has already been exchanged.
     */
    private int status;
    private GiftBean gift;

    public CabinetBean() {
    }

    protected CabinetBean(Parcel in) {
        this.id = in.readInt();
        this.code = in.readString();
        this.status = in.readInt();
        this.gift = in.readParcelable(GiftBean.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public GiftBean getGift() {
        return gift;
    }

    public void setGift(GiftBean gift) {
        this.gift = gift;
    }

    /**
     * Sorts in place by code and returns the same list. Two numeric codes compare as numbers, so
     * "2" comes before "10"; anything else compares as strings.
     */
    public static ArrayList<CabinetBean> listSorting(ArrayList<CabinetBean> list) {
        Collections.sort(list, (a, b) -> compareCode(a.getCode(), b.getCode()));
        return list;
    }

    private static int compareCode(String a, String b) {
        Long na = parseNumber(a);
        Long nb = parseNumber(b);
        if (na != null && nb != null) {
            return Long.compare(na, nb);
        }
        return a.compareTo(b);
    }

    private static Long parseNumber(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as CabinetBean(Parcel).
        dest.writeInt(this.id);
        dest.writeString(this.code);
        dest.writeInt(this.status);
        dest.writeParcelable(this.gift, flags);
    }

    public static final Creator<CabinetBean> CREATOR = new Creator<CabinetBean>() {
        @Override
        public CabinetBean createFromParcel(Parcel source) {
            return new CabinetBean(source);
        }

        @Override
        public CabinetBean[] newArray(int size) {
            return new CabinetBean[size];
        }
    };
}
