/*
 * Builds a themed dialog from a payout amount and time held in final fields, fills the two labels
 * in onCreate and dismisses on OK.
 */
package com.milelix.recovery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.milelix.recovery.R;

/**
 * Receipt shown after a payout: the amount actually paid out and the order time.
 */
public class CashDispensingDialog extends Dialog {

    private final int amount;
    private final String time;

    public CashDispensingDialog(Context context, int amount, String time) {
        super(context, R.style.MaterialDesignDialog);
        this.amount = amount;
        this.time = time;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cash_dispensing);
        TextView tv_amount = findViewById(R.id.tv_amount);
        TextView tv_time = findViewById(R.id.tv_time);
        TextView tv_ok = findViewById(R.id.tv_ok);
        // The amount is concatenated as a bare int: 300 shows as the label followed by 300, with
        // no unit or separators.
        tv_amount.setText("出鈔金額：" + amount);
        tv_time.setText("時間：" + time);
        tv_ok.setOnClickListener(v -> dismiss());
    }
}
