/*
 * Pairs the id of a QR login session with the text drawn into its QR code, so one object both
 * names the session and renders it.
 */
package com.milelix.recovery.bean;

public class QRSessionBean {

    private String qrSessionId;
    /**
     * Text encoded into the login QR code.
     */
    private String qrPayload;

    public String getQrSessionId() {
        return qrSessionId;
    }

    public void setQrSessionId(String qrSessionId) {
        this.qrSessionId = qrSessionId;
    }

    public String getQrPayload() {
        return qrPayload;
    }

    public void setQrPayload(String qrPayload) {
        this.qrPayload = qrPayload;
    }
}
