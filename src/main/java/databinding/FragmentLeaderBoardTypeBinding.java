/*
 * Holds the list view of a leaderboard page, looked up once by id when the binding is made.
 */
package databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import cas2.waterfall.photo.editor.R;

/** Binding of fragment_leader_board_type: one leaderboard page's list. */
public class FragmentLeaderBoardTypeBinding extends ViewDataBinding {
    public final RecyclerView recyclerView;

    public FragmentLeaderBoardTypeBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 tells the base class there are no observable fields to watch.
        super(bindingComponent, root, 0);
        recyclerView = root.findViewById(R.id.recycler_view);
    }
}
