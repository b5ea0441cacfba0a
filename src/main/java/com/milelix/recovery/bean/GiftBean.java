/*
 * Holds one gift's details and implements Parcelable so it can be passed between Android
 * components. writeToParcel, the Parcel constructor used by CREATOR, and readFromParcel all walk
 * the fields in one fixed order. beanToBean1 copies most of the fields into a new
 * PrizeDetailBean1.
 */
package com.milelix.recovery.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GiftBean implements Parcelable {

    private int id;
    private String name;
    private String banner;
    private String code;
    private double price;
    private String introduce;
    private int used_num;
    private int all_inventory;
    private int inventory;
    /**
     * May be null. A Parcel round trip keeps null as null, because writeStringList writes a null
     * marker that createStringArrayList turns back into null.
     */
    private List<String> image;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public List<String> getImage() {
        return image;
    }

    public void setImage(List<String> image) {
        this.image = image;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public int getUsed_num() {
        return used_num;
    }

    public void setUsed_num(int used_num) {
        this.used_num = used_num;
    }

    public int getAll_inventory() {
        return all_inventory;
    }

    public void setAll_inventory(int all_inventory) {
        this.all_inventory = all_inventory;
    }

    public int getInventory() {
        return inventory;
    }

    public void setInventory(int inventory) {
        this.inventory = inventory;
    }


    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor and in readFromParcel,
     * field for field. image goes fourth, after banner, even though it is declared last. Moving or
     * adding a field in one place but not the others shifts every later read onto the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.banner);
        dest.writeStringList(this.image);
        dest.writeString(this.code);
        dest.writeDouble(this.price);
        dest.writeString(this.introduce);
        dest.writeInt(this.used_num);
        dest.writeInt(this.all_inventory);
        dest.writeInt(this.inventory);
    }


    /**
     * Builds a new PrizeDetailBean1 from the getters. introduce is not carried over, and the image
     * list is passed on as the same reference that getImage returns. A null bean throws
     * NullPointerException at the first getter.
     */
    public static PrizeDetailBean1 beanToBean1(GiftBean bean) {
        PrizeDetailBean1 b1 = new PrizeDetailBean1();
        b1.setId(bean.getId());
        b1.setName(bean.getName());
        b1.setBanner(bean.getBanner());
        b1.setImage(bean.getImage());
        b1.setCode(bean.getCode());
        b1.setPrice(bean.getPrice());
        b1.setUsed_num(bean.getUsed_num());
        b1.setAll_inventory(bean.getAll_inventory());
        b1.setInventory(bean.getInventory());
        return b1;
    }

    /**
     * Refills an existing instance in the same order that writeToParcel used. It repeats the
     * Parcel constructor's reads, so both must change together.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readInt();
        this.name = source.readString();
        this.banner = source.readString();
        this.image = source.createStringArrayList();
        this.code = source.readString();
        this.price = source.readDouble();
        this.introduce = source.readString();
        this.used_num = source.readInt();
        this.all_inventory = source.readInt();
        this.inventory = source.readInt();
    }

    public GiftBean() {
    }

    protected GiftBean(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.banner = in.readString();
        this.image = in.createStringArrayList();
        this.code = in.readString();
        this.price = in.readDouble();
        this.introduce = in.readString();
        this.used_num = in.readInt();
        this.all_inventory = in.readInt();
        this.inventory = in.readInt();
    }

    /**
     * Android rebuilds instances through this field, which must be public, static and named
     * CREATOR. newArray only allocates an array of nulls.
     */
    public static final Creator<GiftBean> CREATOR = new Creator<GiftBean>() {
        @Override
        public GiftBean createFromParcel(Parcel source) {
            return new GiftBean(source);
        }

        @Override
        public GiftBean[] newArray(int size) {
            return new GiftBean[size];
        }
    };
}
