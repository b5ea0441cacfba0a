/*
 * Exposes the cash management screen's views as final fields set once in the constructor, plus
 * static helpers that inflate the layout or bind an existing view. The short inflate and bind
 * forms pass DataBindingUtil's default component on to the deprecated forms. Only those forms name
 * R.layout.activity_cash_management, so each path has one place that picks the layout.
 */
package com.milelix.recovery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.milelix.recovery.R;

/**
 * Typed view holder for R.layout.activity_cash_management. Each public field is a view with an id in that layout,
 * and topVv is the binding of the included layout_action_bar1.
 */
public abstract class ActivityCashManagementBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivBanknoteAnimation;

  @NonNull
  public final LayoutActionBar1Binding topVv;

  @NonNull
  public final TextView tvCashDispensing;

  @NonNull
  public final TextView tvInsertCash;

  protected ActivityCashManagementBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivBanknoteAnimation, LayoutActionBar1Binding topVv, TextView tvCashDispensing, TextView tvInsertCash) {
    // The subclass passes 0 for _localFieldCount because this layout observes no fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBanknoteAnimation = ivBanknoteAnimation;
    this.topVv = topVv;
    this.tvCashDispensing = tvCashDispensing;
    this.tvInsertCash = tvInsertCash;
  }

  @NonNull
  public static ActivityCashManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Builds a fresh view tree; root and attachToRoot keep LayoutInflater's meaning.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCashManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityCashManagementBinding>inflateInternal(inflater, R.layout.activity_cash_management, root, attachToRoot, component);
  }

  /**
   * Wraps a view that is already inflated instead of building a new one.
   */
  public static ActivityCashManagementBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCashManagementBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityCashManagementBinding)bind(component, view, R.layout.activity_cash_management);
  }
}
