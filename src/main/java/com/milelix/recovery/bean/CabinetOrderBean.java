/*
 * Holds only the payment status of one cabinet order, as an int.
 */
package com.milelix.recovery.bean;

public class CabinetOrderBean {

    /**
     * 0 unpaid, 1 paid.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
