// Stand-in for the data binding runtime's ViewDataBinding: the base of the project's generated
// bindings, holding the bound layout's root view.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {

    protected final DataBindingComponent mBindingComponent;
    private final View mRoot;

    /**
     * Ignores localFieldCount, which the real runtime uses to size its field observers.
     */
    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        mBindingComponent = bindingComponent;
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }
}
