/*
 * Concrete binding for the login layout. The public constructor calls mapBindings, which walks the
 * inflated tree and fills an 18-slot array using the two static tables. The private constructor
 * then casts each slot into the base class fields, in the order the base constructor declares
 * them. A long dirty flag, read and written under synchronized(this), records pending work.
 * invalidateAll sets it and forwards to the included top bar, hasPendingBindings checks both, and
 * executeBindings clears it and runs the top bar's bindings.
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
public class ActivityLoginBindingImpl extends ActivityLoginBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its slot in the bindings array; these slots must agree with the casts
     * in the private constructor.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 12 holds the binding of the included top bar; slot 0 is the root.
        sIncludes = new ViewDataBinding.IncludedLayouts(18);
        sIncludes.setIncludes(0,
            new String[] {"layout_action_bar1"},
            new int[] {12},
            new int[] {R.layout.layout_action_bar1});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.code_input_view, 1);
        sViewsWithIds.put(R.id.et_password, 2);
        sViewsWithIds.put(R.id.et_username, 3);
        sViewsWithIds.put(R.id.iv_input_box_bg, 4);
        sViewsWithIds.put(R.id.iv_qr_code, 5);
        sViewsWithIds.put(R.id.ll_account, 6);
        sViewsWithIds.put(R.id.ll_tab_account, 7);
        sViewsWithIds.put(R.id.ll_tab_qr_code, 8);
        sViewsWithIds.put(R.id.rl_auth_code, 9);
        sViewsWithIds.put(R.id.rl_login, 10);
        sViewsWithIds.put(R.id.rl_qr_code, 11);
        // top_vv shares slot 12 with the include entry above, which is why that slot holds a
        // LayoutActionBar1Binding rather than a plain view.
        sViewsWithIds.put(R.id.top_vv, 12);
        sViewsWithIds.put(R.id.tv_account, 13);
        sViewsWithIds.put(R.id.tv_qr_code, 14);
        sViewsWithIds.put(R.id.tv_version_code, 15);
        sViewsWithIds.put(R.id.v_account, 16);
        sViewsWithIds.put(R.id.v_qr_code, 17);
    }
    // views
    @NonNull
    private final android.view.ViewGroup mboundView0;

    public ActivityLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 slots: slot 0 for the root plus 17 ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private ActivityLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.milelix.recovery.view.CodeInputView) bindings[1]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[11]
            , (com.milelix.recovery.databinding.LayoutActionBar1Binding) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.view.View) bindings[16]
            , (android.view.View) bindings[17]
            );
        // Starts with every bit set; invalidateAll below narrows it to 1.
        this.mDirtyFlags = -1L;
        this.mboundView0 = (android.view.ViewGroup) bindings[0];
        // Clears any tag left on the root view before setRootTag stores this binding on it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 1L;
        }
        // Called after the lock is released, so the included binding's own locking never nests
        // inside this one's.
        topVv.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Reached only when this binding's own flag is clear; then the top bar alone decides.
        return topVv.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Runs the top bar's pending bindings in the same pass, so it never lags behind this
        // binding.
        executeBindingsOn(topVv);
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
