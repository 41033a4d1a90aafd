/*
 * Wraps a feed row's root without looking up any child views.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/** Binding of item_social, the feed's post row; the row's views are looked up by its holder. */
public class ItemSocialBinding extends ViewDataBinding {

    public ItemSocialBinding(DataBindingComponent bindingComponent, View root) {
        // Only the root is kept, by the base class.
        super(bindingComponent, root, 0);
    }
}
