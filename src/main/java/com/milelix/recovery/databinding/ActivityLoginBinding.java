/*
 * Holds typed references to the login screen's views so callers avoid findViewById lookups. The
 * protected constructor receives every view already cast by a concrete subclass, and the fields
 * are final, so they stay fixed for the binding's life. Both inflate overloads end in
 * ViewDataBinding.inflateInternal with R.layout.activity_login, and both bind overloads end in
 * ViewDataBinding.bind with the same layout id. The shorter overload of each passes
 * DataBindingUtil's default component.
 */
package com.milelix.recovery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.milelix.recovery.view.CodeInputView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.milelix.recovery.R;

/**
 * Typed view holder for R.layout.activity_login. Each public field is a view with an id in that layout,
 * and topVv is the binding of the included layout_action_bar1.
 */
public abstract class ActivityLoginBinding extends ViewDataBinding {
  @NonNull
  public final CodeInputView codeInputView;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etUsername;

  @NonNull
  public final ImageView ivInputBoxBg;

  @NonNull
  public final ImageView ivQrCode;

  @NonNull
  public final LinearLayout llAccount;

  @NonNull
  public final LinearLayout llTabAccount;

  @NonNull
  public final LinearLayout llTabQrCode;

  @NonNull
  public final RelativeLayout rlAuthCode;

  @NonNull
  public final RelativeLayout rlLogin;

  @NonNull
  public final RelativeLayout rlQrCode;

  /**
   * A binding rather than a view: the included action bar's own views are reached through it.
   */
  @NonNull
  public final LayoutActionBar1Binding topVv;

  @NonNull
  public final TextView tvAccount;

  @NonNull
  public final TextView tvQrCode;

  @NonNull
  public final TextView tvVersionCode;

  @NonNull
  public final View vAccount;

  @NonNull
  public final View vQrCode;

  /**
   * Arguments are assigned purely by position. etPassword and etUsername are both EditText, and
   * several other pairs share a type, so a swapped argument still compiles and binds the wrong
   * view. _localFieldCount is passed straight to ViewDataBinding.
   */
  protected ActivityLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CodeInputView codeInputView, EditText etPassword, EditText etUsername, ImageView ivInputBoxBg, ImageView ivQrCode, LinearLayout llAccount, LinearLayout llTabAccount, LinearLayout llTabQrCode, RelativeLayout rlAuthCode, RelativeLayout rlLogin, RelativeLayout rlQrCode, LayoutActionBar1Binding topVv, TextView tvAccount, TextView tvQrCode, TextView tvVersionCode, View vAccount, View vQrCode) {
    super(_bindingComponent, _root, _localFieldCount);
    this.codeInputView = codeInputView;
    this.etPassword = etPassword;
    this.etUsername = etUsername;
    this.ivInputBoxBg = ivInputBoxBg;
    this.ivQrCode = ivQrCode;
    this.llAccount = llAccount;
    this.llTabAccount = llTabAccount;
    this.llTabQrCode = llTabQrCode;
    this.rlAuthCode = rlAuthCode;
    this.rlLogin = rlLogin;
    this.rlQrCode = rlQrCode;
    this.topVv = topVv;
    this.tvAccount = tvAccount;
    this.tvQrCode = tvQrCode;
    this.tvVersionCode = tvVersionCode;
    this.vAccount = vAccount;
    this.vQrCode = vQrCode;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument form with DataBindingUtil's current default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated tree is added to root; the layout id decides which
    // binding class comes back.
    return ViewDataBinding.<ActivityLoginBinding>inflateInternal(inflater, R.layout.activity_login, root, attachToRoot, component);
  }

  public static ActivityLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLoginBinding bind(@NonNull View view, @Nullable Object component) {
    // The view is expected to be the root of an activity_login layout, since that layout id is
    // passed with it and the result is cast to this type.
    return (ActivityLoginBinding)bind(component, view, R.layout.activity_login);
  }
}
