/*
 * Dialog that offers an app update. onCreate inflates dialog_update, wires the submit and cancel
 * texts, starts an asynchronous version query and then sizes the window. The query runs on the io
 * scheduler and reports on the main thread. On success it stores the returned APK address in url;
 * on failure it shows the message and closes the dialog. Submitting opens DownloadDialog with url
 * when it is non-empty and otherwise shows a notice, and in both cases the dialog is dismissed.
 */
package com.milelix.recovery.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.milelix.recovery.InitApp;
import com.milelix.recovery.R;
import com.milelix.recovery.api.Api;
import com.milelix.recovery.api.BaseObserverPrize;
import com.milelix.recovery.api.ResultPrize;
import com.milelix.recovery.bean.VersionUpdateBean;
import com.milelix.recovery.utils.DensityUtil;
import com.milelix.recovery.utils.DialogUtils;
import com.milelix.recovery.utils.GetAndroidUniqueMark;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class UpdateDialog extends Dialog {

    private TextView cancel_tv, sumbit_bt;
    private final Context context;
    OnToActionListener onToActionListener;

    public void setOnToActionListener(OnToActionListener onToActionListener) {
        this.onToActionListener = onToActionListener;
    }

    public UpdateDialog(Context context) {
        super(context, R.style.MaterialDesignDialog);
        this.context = context;

    }

    /**
     * Filled asynchronously by updates() and null until that query succeeds, so a tap on submit
     * before then takes the empty-address branch.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        sumbit_bt = this.findViewById(R.id.sumbit_tv);
        cancel_tv = this.findViewById(R.id.cancel_tv);
        sumbit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both null and the empty string count as no download address.
                if (url != null && !"".equals(url)) {
                    // The cast requires that the dialog was built with an Activity context; any
                    // other Context throws ClassCastException here.
                    DownloadDialog.getInstance(context).show((Activity) context, url);
                    dismiss();
                } else {
                    // Shows a notice that the download address is empty and asks the user to
                    // contact an administrator.
                    DialogUtils.INSTANCE.showMsgToast(context, "信息提示", "下載地址為空，請聯繫管理員");
                    dismiss();
                }
            }
        });
        cancel_tv.setOnClickListener(v -> dismiss());
        // The request only starts here, and its result arrives later on the main thread, possibly
        // after the user has already tapped a button.
        updates();
        Window mWindow = getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Fixed size of 772 by 417 dp, converted to pixels for the device density by
        // DensityUtil.dip2px.
        lp.width = DensityUtil.dip2px(context, 772);
        lp.height = DensityUtil.dip2px(context, 417);
        mWindow.setAttributes(lp);
    }


    private void updates() {
        // Queries version_update with the device's unique id. subscribeOn moves the network call
        // to an io thread, and observeOn brings the callbacks back to the main thread so they can
        // touch the UI.
        Api.getInstance().version_update(GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()), 1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserverPrize<ResultPrize<VersionUpdateBean>>() {
            @Override
            public void onSuccess(ResultPrize<VersionUpdateBean> resultPrize) {
                url = resultPrize.data.getApkUrl();
            }

            @Override
            public void onError(int errorCode, String msg) {
                // On failure the user sees msg and the dialog closes, so the submit button is
                // never reachable after an error.
                DialogUtils.INSTANCE.showMsgToast(context, "信息提示", msg);
                dismiss();
            }
        });
    }

    /**
     * Callback contract for submit and cancel actions; a holder registers it through
     * setOnToActionListener.
     */
    public interface OnToActionListener {
        void toSumbit();

        void toCancel();
    }
}
