/*
 * Concrete binding for the gift detail layout. The public constructor runs mapBindings once over
 * the view tree, placing each view into one of nine slots by the static include and id tables. The
 * private constructor casts those slots into the parent's fields. One dirty long drives rebinding:
 * invalidateAll sets it and requests a rebind, executeBindings clears it, and both pass the same
 * step on to the included top bar.
 */
package com.milelix.recovery.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.milelix.recovery.R;

/**
 * The layout declares no variables, so a rebind only clears the dirty state and passes it on to
 * the included top bar.
 */
public class ActivityGiftInfoBindingImpl extends ActivityGiftInfoBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 3 holds the binding of the included top bar; slot 0 is the root.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        // The include hangs off the root at index 0, and its slot 3 has to match the top_vv entry
        // below.
        sIncludes.setIncludes(0,
            new String[] {"layout_action_bar1"},
            new int[] {3},
            new int[] {R.layout.layout_action_bar1});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.iv_pay_qr, 1);
        sViewsWithIds.put(R.id.ll_images, 2);
        sViewsWithIds.put(R.id.top_vv, 3);
        sViewsWithIds.put(R.id.tv_code, 4);
        sViewsWithIds.put(R.id.tv_exchange, 5);
        sViewsWithIds.put(R.id.tv_introduce, 6);
        sViewsWithIds.put(R.id.tv_name, 7);
        sViewsWithIds.put(R.id.tv_price, 8);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityGiftInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: the root plus eight views with ids, so a new id in the layout needs a larger
        // count.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityGiftInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[2]
            , (com.milelix.recovery.databinding.LayoutActionBar1Binding) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            );
        this.mDirtyFlags = -1L;
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so later lookups of that view find it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 1L;
        }
        topVv.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means this binding has work; otherwise a pending top bar still makes the
            // answer true.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return topVv.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Cleared before the top bar runs, so an invalidateAll arriving meanwhile leaves the flag
        // set for the next pass.
        synchronized(this) {
            mDirtyFlags = 0;
        }
        executeBindingsOn(topVv);
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
