/*
 * Typed view holder for layout_action_bar1. It exposes eleven views: the back button, the title,
 * the integral and id rows with their icons and text, the log-out and version text, and the top
 * LinearLayout. It also holds a bindable MainViewModel. The inflate overloads without a component
 * forward to the ones that use DataBindingUtil's default component, which call
 * ViewDataBinding.inflateInternal with R.layout.layout_action_bar1. bind wraps a view that is
 * already inflated in the same way. Subclasses supply setModel, so storing the model and any
 * rebind it triggers happen there.
 */
package com.milelix.recovery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.milelix.recovery.R;
import com.milelix.recovery.viewModel.MainViewModel;

public abstract class LayoutActionBar1Binding extends ViewDataBinding {
  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ImageView ivId;

  @NonNull
  public final ImageView ivIntegral;

  @NonNull
  public final LinearLayout llId;

  @NonNull
  public final LinearLayout llIntegral;

  @NonNull
  public final AppCompatTextView titleTv;

  @NonNull
  public final LinearLayout topLyF;

  @NonNull
  public final TextView tvId;

  @NonNull
  public final TextView tvIntegral;

  @NonNull
  public final TextView tvLogOut;

  @NonNull
  public final TextView tvVersion;

  /**
   * Written only by the subclass's setModel and null until that is called; getModel returns
   * whatever was last stored.
   */
  @Bindable
  protected MainViewModel mModel;

  /**
   * The views arrive already resolved, and the constructor only stores them in the final fields,
   * so every field is fixed for the life of the binding.
   */
  protected LayoutActionBar1Binding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backButton, ImageView ivId, ImageView ivIntegral, LinearLayout llId,
      LinearLayout llIntegral, AppCompatTextView titleTv, LinearLayout topLyF, TextView tvId,
      TextView tvIntegral, TextView tvLogOut, TextView tvVersion) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.ivId = ivId;
    this.ivIntegral = ivIntegral;
    this.llId = llId;
    this.llIntegral = llIntegral;
    this.titleTv = titleTv;
    this.topLyF = topLyF;
    this.tvId = tvId;
    this.tvIntegral = tvIntegral;
    this.tvLogOut = tvLogOut;
    this.tvVersion = tvVersion;
  }

  /**
   * Abstract so the generated subclass decides whether a new model marks bindings dirty.
   */
  public abstract void setModel(@Nullable MainViewModel Model);

  @Nullable
  public MainViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static LayoutActionBar1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutActionBar1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root still supplies layout params but does not receive the
    // inflated view as a child.
    return ViewDataBinding.<LayoutActionBar1Binding>inflateInternal(inflater, R.layout.layout_action_bar1, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutActionBar1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutActionBar1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflated without a parent, so the root view gets no parent layout params.
    return ViewDataBinding.<LayoutActionBar1Binding>inflateInternal(inflater, R.layout.layout_action_bar1, null, false, component);
  }

  public static LayoutActionBar1Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutActionBar1Binding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of an inflated layout_action_bar1, since the lookup uses
    // that layout id.
    return (LayoutActionBar1Binding)bind(component, view, R.layout.layout_action_bar1);
  }
}
