/*
 * Builds the generated binding for an inflated view from its layout resource id, so data binding
 * gets the right class for each of the app's six layouts. getDataBinder compares the id with each
 * R.layout constant in turn and wraps the given component and view in the matching binding
 * implementation.
 */
package androidx.databinding;

import android.view.View;

import com.milelix.recovery.R;
import com.milelix.recovery.databinding.ActivityCashManagementBindingImpl;
import com.milelix.recovery.databinding.ActivityGiftBindingImpl;
import com.milelix.recovery.databinding.ActivityGiftInfoBindingImpl;
import com.milelix.recovery.databinding.ActivityLoginBindingImpl;
import com.milelix.recovery.databinding.DialogUpdateBindingImpl;
import com.milelix.recovery.databinding.LayoutActionBar1BindingImpl;

/**
 * The layout-to-binding lookup that the data-binding compiler would generate for the app: one
 * entry per layout that has a binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_login) {
            return new ActivityLoginBindingImpl(component, view);
        } else if (layoutId == R.layout.activity_gift) {
            return new ActivityGiftBindingImpl(component, view);
        } else if (layoutId == R.layout.activity_gift_info) {
            return new ActivityGiftInfoBindingImpl(component, view);
        } else if (layoutId == R.layout.activity_cash_management) {
            return new ActivityCashManagementBindingImpl(component, view);
        } else if (layoutId == R.layout.layout_action_bar1) {
            return new LayoutActionBar1BindingImpl(component, view);
        } else if (layoutId == R.layout.dialog_update) {
            return new DialogUpdateBindingImpl(component, view);
        }
        // No branch matched, so null tells the caller that this mapper has no binding for that
        // layout.
        return null;
    }
}
