// Stand-in for the data binding runtime's DataBindingComponent: the holder of binding adapters,
// of which this project has none.
package androidx.databinding;

public interface DataBindingComponent {
}
