/*
 * Plain holder for one gift's details: id, name, banner, image list, code, price and three counts,
 * each with a getter and setter. Nothing here checks how used_num, all_inventory and inventory
 * relate, so any of them may be set to any int.
 */
package com.milelix.recovery.bean;

import java.util.List;

/**
 * Gift details without the introduce text, filled by GiftBean.beanToBean1.
 */
public class PrizeDetailBean1 {

    private int id;
    private String name;
    private String banner;
    /**
     * getImage hands back this same list, so changes made by a caller show up here, and it is null
     * until set.
     */
    private List<String> image;
    private String code;
    /**
     * A double, so a price such as 0.1 is held only approximately and sums can drift.
     */
    private double price;
    private int used_num;
    private int all_inventory;
    private int inventory;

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
}
