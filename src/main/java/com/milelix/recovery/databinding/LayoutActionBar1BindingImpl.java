/*
 * Concrete binding for layout_action_bar1. The public constructor has mapBindings fill an 11-slot
 * array, with the root in slot 0 and the ten views that have ids in slots 1 to 10 as sViewsWithIds
 * assigns them. The private constructor casts each slot into the superclass's parameter order. The
 * MainViewModel can be set directly or through setVariable with id 1, but setModel only stores it.
 * No expression reads the model, so executeBindings just clears mDirtyFlags.
 */
package com.milelix.recovery.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.milelix.recovery.R;
import com.milelix.recovery.viewModel.MainViewModel;

public class LayoutActionBar1BindingImpl extends LayoutActionBar1Binding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.back_button, 1);
        sViewsWithIds.put(R.id.title_tv, 2);
        sViewsWithIds.put(R.id.iv_integral, 3);
        sViewsWithIds.put(R.id.ll_integral, 4);
        sViewsWithIds.put(R.id.tv_integral, 5);
        sViewsWithIds.put(R.id.iv_id, 6);
        sViewsWithIds.put(R.id.ll_id, 7);
        sViewsWithIds.put(R.id.tv_id, 8);
        sViewsWithIds.put(R.id.tv_log_out, 9);
        sViewsWithIds.put(R.id.tv_version, 10);
    }

    public LayoutActionBar1BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the root plus the ten views mapped in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private LayoutActionBar1BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots follow sViewsWithIds rather than parameter order. For example, ivId is slot 6
        // although it is the second view argument, and topLyF is slot 0, the root.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            );
        this.mDirtyFlags = -1L;
        // topLyF is the root view, so its tag is cleared here before setRootTag records this
        // binding on root.
        this.topLyF.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the single flag 2 rather than all ones; because any non-zero value counts
                // as pending, the next frame runs executeBindings once.
                mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1 is the binding id of the "Model" variable
        if (1 == variableId) {
            // A value that is non-null but not a MainViewModel throws ClassCastException at this
            // cast.
            setModel((MainViewModel) variable);
        }
        else {
            // Unknown ids return false, so callers can tell the variable was not handled.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable MainViewModel Model) {
        // Only the reference is stored: no dirty flag is set and no rebind is requested, so the
        // views stay as they were.
        this.mModel = Model;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a change to the model's fields never triggers a
        // rebind.
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
