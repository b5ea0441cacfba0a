/*
 * Exposes the gift detail screen's views as final fields fixed in the constructor, such as the
 * payment QR image, the image strip and the name, code, price and introduce texts. Static helpers
 * inflate the layout or bind an existing view. The short forms forward DataBindingUtil's default
 * component to the deprecated forms, where R.layout.activity_gift_info is named.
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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.milelix.recovery.R;

/**
 * Typed view holder for R.layout.activity_gift_info. Each public field is a view with an id in that layout,
 * and topVv is the binding of the included layout_action_bar1.
 */
public abstract class ActivityGiftInfoBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivPayQr;

  @NonNull
  public final LinearLayout llImages;

  /**
   * Holds the included top bar's binding, through which its views are reached.
   */
  @NonNull
  public final LayoutActionBar1Binding topVv;

  @NonNull
  public final TextView tvCode;

  @NonNull
  public final TextView tvExchange;

  @NonNull
  public final TextView tvIntroduce;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPrice;

  protected ActivityGiftInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivPayQr, LinearLayout llImages, LayoutActionBar1Binding topVv, TextView tvCode, TextView tvExchange, TextView tvIntroduce, TextView tvName, TextView tvPrice) {
    // The subclass passes 0 local fields because this layout observes nothing.
    super(_bindingComponent, _root, _localFieldCount);
    this.ivPayQr = ivPayQr;
    this.llImages = llImages;
    this.topVv = topVv;
    this.tvCode = tvCode;
    this.tvExchange = tvExchange;
    this.tvIntroduce = tvIntroduce;
    this.tvName = tvName;
    this.tvPrice = tvPrice;
  }

  @NonNull
  public static ActivityGiftInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityGiftInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.activity_gift_info and returns its binding; root and attachToRoot keep
    // LayoutInflater's meaning.
    return ViewDataBinding.<ActivityGiftInfoBinding>inflateInternal(inflater, R.layout.activity_gift_info, root, attachToRoot, component);
  }

  public static ActivityGiftInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityGiftInfoBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the binding found for an existing view built from this layout.
    return (ActivityGiftInfoBinding)bind(component, view, R.layout.activity_gift_info);
  }
}
