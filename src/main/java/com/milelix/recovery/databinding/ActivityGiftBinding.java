/*
 * Exposes the gift screen's views as final fields set once in the constructor, among them the
 * open-all button, an empty-state text and the gift container. Static helpers inflate the layout
 * or bind an existing view. The short forms forward DataBindingUtil's default component to the
 * deprecated forms, which alone name R.layout.activity_gift.
 */
package com.milelix.recovery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.milelix.recovery.R;

/**
 * Typed view holder for R.layout.activity_gift. Each public field is a view with an id in that layout,
 * and topVv is the binding of the included layout_action_bar1.
 */
public abstract class ActivityGiftBinding extends ViewDataBinding {
  @NonNull
  public final ImageView bgLayout;

  @NonNull
  public final Button btnOpenAllGrids;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final LinearLayout giftContainer;

  /**
   * A binding, not a view: the top bar's own views are reached through this object.
   */
  @NonNull
  public final LayoutActionBar1Binding topVv;

  @NonNull
  public final TextView tvScreIn;

  @NonNull
  public final TextView tvScreOut;

  protected ActivityGiftBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView bgLayout, Button btnOpenAllGrids, TextView emptyView, LinearLayout giftContainer, LayoutActionBar1Binding topVv, TextView tvScreIn, TextView tvScreOut) {
    // Zero local fields arrive from the subclass, since nothing in this layout is observed.
    super(_bindingComponent, _root, _localFieldCount);
    this.bgLayout = bgLayout;
    this.btnOpenAllGrids = btnOpenAllGrids;
    this.emptyView = emptyView;
    this.giftContainer = giftContainer;
    this.topVv = topVv;
    this.tvScreIn = tvScreIn;
    this.tvScreOut = tvScreOut;
  }

  @NonNull
  public static ActivityGiftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityGiftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_gift and returns its binding; with attachToRoot
    // false the new tree is not added to root.
    return ViewDataBinding.<ActivityGiftBinding>inflateInternal(inflater, R.layout.activity_gift, root, attachToRoot, component);
  }

  /**
   * Use on a view tree already built from this layout.
   */
  public static ActivityGiftBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityGiftBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityGiftBinding)bind(component, view, R.layout.activity_gift);
  }
}
