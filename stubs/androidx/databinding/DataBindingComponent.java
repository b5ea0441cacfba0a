// Stand-in for the data-binding runtime (not served by any registry here): the component type
// that generated bindings pass around. The app declares no binding adapters, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
