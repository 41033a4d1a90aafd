/*
 * Gives a sticker pager page direct references to its list, empty view and animation, looked up by
 * id from the root when the binding is made.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import cas2.waterfall.photo.editor.R;

import com.airbnb.lottie.LottieAnimationView;

/** Binding of fragment_sticker_frame_pager: a sticker list with its empty state. */
public class FragmentStickerFramePagerBinding extends ViewDataBinding {
    public final RecyclerView recyclerView;
    public final View emptyView;
    public final LottieAnimationView animationView;

    public FragmentStickerFramePagerBinding(DataBindingComponent bindingComponent, View root) {
        // There are no observable fields, so the binding never rebinds anything itself.
        super(bindingComponent, root, 0);
        recyclerView = root.findViewById(R.id.recycler_view);
        emptyView = root.findViewById(R.id.empty_view);
        animationView = root.findViewById(R.id.animation_view);
    }
}
