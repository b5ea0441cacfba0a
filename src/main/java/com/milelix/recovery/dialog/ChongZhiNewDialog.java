/*
 * Shows a title and message fixed at construction in a themed dialog; onCreate sets both texts and
 * the OK button dismisses it.
 */
package com.milelix.recovery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.milelix.recovery.R;

public class ChongZhiNewDialog extends Dialog {

    private final String title;
    private final String msg;

    public ChongZhiNewDialog(Context context, String title, String msg) {
        super(context, R.style.MaterialDesignDialog);
        this.title = title;
        this.msg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chong_zhi_new);
        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_msg = findViewById(R.id.tv_msg);
        TextView tv_ok = findViewById(R.id.tv_ok);
        // The texts come from final fields, so showing different text means creating a new dialog.
        tv_title.setText(title);
        tv_msg.setText(msg);
        tv_ok.setOnClickListener(v -> dismiss());
    }
}
