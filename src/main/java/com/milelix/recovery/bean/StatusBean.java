package com.milelix.recovery.bean;

public class StatusBean {

    /**
     * QR session state, for example "scanned" or "expired".
     */
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
