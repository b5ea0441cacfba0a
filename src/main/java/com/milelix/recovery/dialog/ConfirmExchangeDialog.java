/*
 * Holds the message and both button labels from the constructor and applies them in onCreate. Each
 * button is routed to a listener that is set separately through setOnToActionListener.
 */
package com.milelix.recovery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.milelix.recovery.R;

/**
 * Two-button confirmation. Either button dismisses the dialog before notifying the listener.
 */
public class ConfirmExchangeDialog extends Dialog {

    private final String msg;
    private final String cancelText;
    private final String okText;
    /**
     * Not final and null until set. Each click handler calls it without a check, so it must be set
     * before the dialog can be tapped.
     */
    private OnToActionListener onToActionListener;

    public ConfirmExchangeDialog(Context context, String msg, String cancelText, String okText) {
        super(context, R.style.MaterialDesignDialog);
        this.msg = msg;
        this.cancelText = cancelText;
        this.okText = okText;
    }

    public void setOnToActionListener(OnToActionListener onToActionListener) {
        this.onToActionListener = onToActionListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_exchange);
        TextView tv_msg = findViewById(R.id.tv_msg);
        TextView tv_cancel = findViewById(R.id.tv_cancel);
        TextView tv_ok = findViewById(R.id.tv_ok);
        tv_msg.setText(msg);
        tv_cancel.setText(cancelText);
        tv_ok.setText(okText);
        tv_ok.setOnClickListener(v -> {
            dismiss();
            onToActionListener.toSumbit();
        });
        tv_cancel.setOnClickListener(v -> {
            dismiss();
            onToActionListener.toCancel();
        });
    }

    /**
     * toSumbit answers the OK button and toCancel the cancel button; neither receives any of the
     * dialog's text.
     */
    public interface OnToActionListener {
        void toSumbit();

        void toCancel();
    }
}
