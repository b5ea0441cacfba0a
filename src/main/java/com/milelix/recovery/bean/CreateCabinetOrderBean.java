package com.milelix.recovery.bean;

public class CreateCabinetOrderBean {

    private String order_no;
    /**
     * Payload the member scans to pay for this order.
     */
    private String pay_qr;

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getPay_qr() {
        return pay_qr;
    }

    public void setPay_qr(String pay_qr) {
        this.pay_qr = pay_qr;
    }
}
