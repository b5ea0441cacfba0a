package com.milelix.recovery.bean;

public class CabinetOrderBean {

    private String order_no;
    /**
     * 0 unpaid, 1 paid.
     */
    private int status;

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
