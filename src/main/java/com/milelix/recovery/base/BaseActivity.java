/*
 * Subclasses supply the layout id, the view model and two setup hooks. onCreate fills context,
 * dataBinding and viewModel before either hook runs, so initView and initData can use all three. A
 * single progress dialog, built on first use and not cancelable by the user, is shared by
 * showDialog and dismissDialog and is closed again in onDestroy.
 */
package com.milelix.recovery.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModel;

/**
 * Binds the layout from initLayout, takes the view model, then runs initView and initData.
 */
public abstract class BaseActivity<VM extends ViewModel, DB extends ViewDataBinding> extends AppCompatActivity {
    protected DB dataBinding;
    protected VM viewModel;
    protected Context context;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        dataBinding = DataBindingUtil.setContentView(this, initLayout());
        // Called after setContentView, so initViewModel may already read dataBinding but nothing
        // that initView sets up.
        viewModel = initViewModel();
        initView();
        initData();
    }

    protected abstract int initLayout();

    protected abstract VM initViewModel();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void showError(Object errorMsg);

    /**
     * One progress dialog at a time; a second call only changes its message.
     */
    protected void showDialog(String msg) {
        // A finishing activity gets no dialog, since its window is on the way out.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    protected void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        super.onDestroy();
    }
}
