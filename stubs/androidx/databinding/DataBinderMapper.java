// Stand-in for the data-binding runtime (not served by any registry here): the lookup from a
// layout id to its binding class, filled by the app's DataBinderMapperImpl.
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
