package com.milelix.recovery.bean;

public class MachineBean {

    /**
     * Notes the server believes are left in the dispenser.
     */
    private int banknote_num;

    public int getBanknote_num() {
        return banknote_num;
    }

    public void setBanknote_num(int banknote_num) {
        this.banknote_num = banknote_num;
    }
}
