package com.milelix.recovery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.milelix.recovery.R;

/**
 * Shown while the note acceptor is enabled. It totals the deposits of the session; submitting
 * closes it and lets the caller disable the acceptor.
 */
public class CopyDialog extends Dialog {

    /**
     * Static so the total survives the dialog instance; callers reset it before a new session.
     */
    private static int amount;
    private TextView tv_amount;
    private OnToActionListener onToActionListener;

    public CopyDialog(Context context) {
        super(context, R.style.MaterialDesignDialog);
        setCancelable(false);
    }

    public static void resetAmount() {
        amount = 0;
    }

    public void setOnToActionListener(OnToActionListener onToActionListener) {
        this.onToActionListener = onToActionListener;
    }

    public void addAmount(int add) {
        amount += add;
        tv_amount.setText("已投入：" + amount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_copy);
        tv_amount = findViewById(R.id.tv_amount);
        TextView tv_submit = findViewById(R.id.tv_submit);
        tv_amount.setText("已投入：" + amount);
        tv_submit.setOnClickListener(v -> {
            dismiss();
            onToActionListener.toSumbit();
        });
    }

    public interface OnToActionListener {
        void toSumbit();
    }
}
