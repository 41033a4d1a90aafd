/*
 * Draws leader-board tabs as one segmented row: the first button is rounded on the left, the last
 * on the right, and the ones between use a border. Selection is stored on each LeaderBoardTab. A
 * tap only reports its position to an optional TabListener, so the highlight changes only when
 * selectTab is called, which updates every tab and redraws the list.
 */
package app.social.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.social.model.LeaderBoardTab;

import java.util.List;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {

    private TabListener listener;
    private List<LeaderBoardTab> tabs;
    private Context context;

    public TabAdapter(Context context, List<LeaderBoardTab> tabs) {
        this.context = context;
        this.tabs = tabs;
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, final int position) {
        final LeaderBoardTab tab = tabs.get(position);
        if (tab != null) {
            // Position 0 is checked first, so a lone tab gets the left-rounded shape.
            if (position == 0) {
                if (tab.isSelectedTab()) {
                    holder.tabButton.setBackgroundResource(R.drawable.btn_background_radius_left_pressed);
                    holder.tabButton.setTextColor(Color.WHITE);
                } else {
                    holder.tabButton.setBackgroundResource(R.drawable.btn_background_radius_left);
                    holder.tabButton.setTextColor(ContextCompat.getColor(context, R.color.color_main));
                }
            } else if (position == getItemCount() - 1) {
                if (tab.isSelectedTab()) {
                    holder.tabButton.setBackgroundResource(R.drawable.btn_background_radius_right_pressed);
                    holder.tabButton.setTextColor(Color.WHITE);
                } else {
                    holder.tabButton.setBackgroundResource(R.drawable.btn_background_radius_right);
                    holder.tabButton.setTextColor(ContextCompat.getColor(context, R.color.color_main));
                }
            } else {
                if (tab.isSelectedTab()) {
                    // A selected middle tab swaps its background drawable for a plain colour. An
                    // unselected one uses the border drawable.
                    holder.tabButton.setBackgroundColor(ContextCompat.getColor(context, R.color.color_main));
                    holder.tabButton.setTextColor(Color.WHITE);
                } else {
                    holder.tabButton.setBackgroundResource(R.drawable.btn_background_border);
                    holder.tabButton.setTextColor(ContextCompat.getColor(context, R.color.color_main));
                }
            }

            holder.tabButton.setText(tab.header);
            holder.tabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTabClick(position);
                    }
                }
            });
        }
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_social_leader_board_title, parent, false);
        return new TabViewHolder(view);
    }

    public class TabViewHolder extends RecyclerView.ViewHolder {

        private Button tabButton;

        public TabViewHolder(View itemView) {
            super(itemView);

            tabButton = itemView.findViewById(R.id.btn_item_leader_board_tab);
        }
    }

    public interface TabListener {
        void onTabClick(int position);
    }

    /**
     * position is an index into tabs and must be between 0 and size - 1. Clearing every tab first
     * leaves exactly one selected.
     */
    public void selectTab(int position) {
        for (LeaderBoardTab tab : tabs) {
            tab.setSelected(false);
        }
        tabs.get(position).setSelected(true);

        // A full refresh, because both the old and the new selected rows change their style.
        notifyDataSetChanged();
    }

    public void setListener(TabListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }
}
