/*
 * Renders a ranked leader board in a RecyclerView, with a header row at adapter position 0 and a
 * user row at every later position. getItemViewType decides the layout that onCreateViewHolder
 * inflates and the branch that onBindViewHolder takes, so the two must stay in agreement. The
 * board type given at construction selects the trophy, the row icon and whether likes or followers
 * are counted. Follow state is read from the shared UserSession at bind time, and taps go to an
 * optional LeaderBoardListener along with the user and the adapter position.
 */
package app.social.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.post.SocialUtils;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.social.model.UserForLeaderBoard;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import session.UserSession;

import util.AppUtils;

import java.util.List;

public class LeaderBoardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 1 selects the likes board and 2 the followers board. Any other value sets no trophy, row
     * icon or count text, so recycled views keep what they showed before.
     */
    private int boardType;
    /**
     * Header text. The first time the header is bound while this is null or empty, the default
     * string resource replaces it, and the replacement stays in the field.
     */
    private String title;
    private LeaderBoardListener listener;
    /**
     * Indexed directly by adapter position, so the element at index 0 shares its slot with the
     * header and is never bound as a user row. getItemCount returns the full list size, header
     * slot included.
     */
    private List<UserForLeaderBoard> users;
    private Context context;

    public LeaderBoardAdapter(Context context, List<UserForLeaderBoard> users, int boardType, String title) {
        this.context = context;
        this.users = users;
        this.boardType = boardType;
        this.title = title;
    }

    public void setListener(LeaderBoardListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);

        if (type == 1) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            if (boardType == 1) {
                headerViewHolder.trophyImage.setImageResource(R.drawable.like_trophy);
            } else if (boardType == 2) {
                headerViewHolder.trophyImage.setImageResource(R.drawable.follower_trophy);
            }
            if (TextUtils.isEmpty(title)) {
                title = context.getString(R.string.leader_board_title_default);
            }
            headerViewHolder.titleText.setText(title);
        } else if (type == 2) {
            LeaderBoardViewHolder viewHolder = (LeaderBoardViewHolder) holder;
            final UserForLeaderBoard user = users.get(position);

            // A null entry leaves the recycled row's views and click listeners as they were from
            // its previous binding.
            if (user != null) {
                //Set name
                if (!TextUtils.isEmpty(user.displayName)) {
                    viewHolder.nameText.setText(user.displayName);
                } else {
                    viewHolder.nameText.setText("");
                }

                //Check following button status
                if (UserSession.session == null) {
                    // With no signed-in session the button still reads "Follow", so onFollowClick
                    // is delivered even when no session exists.
                    viewHolder.followButton.setVisibility(View.VISIBLE);
                    viewHolder.followButton.setText("Follow");
                } else if (UserSession.session.userId.equals(user.userId)) {
                    // The signed-in user's own row hides the button. The session userId must be
                    // non-null because equals is called on it.
                    viewHolder.followButton.setVisibility(View.GONE);
                } else if (user.isFollowingByUser(UserSession.session.followingList)) {
                    // The label follows the session's local followingList at bind time, so it
                    // changes only when the row is rebound.
                    viewHolder.followButton.setVisibility(View.VISIBLE);
                    viewHolder.followButton.setText("Following");
                } else {
                    viewHolder.followButton.setVisibility(View.VISIBLE);
                    viewHolder.followButton.setText("Follow");
                }

                //Set rank
                if (position == 1) {
                    // Rank equals adapter position because the header holds position 0: position 1
                    // gets gold, 2 silver and 3 bronze. The number is made INVISIBLE rather than
                    // GONE so the row keeps its width.
                    viewHolder.medalImage.setImageResource(R.drawable.ic_gold_medal);
                    viewHolder.medalImage.setVisibility(View.VISIBLE);
                    viewHolder.rankText.setVisibility(View.INVISIBLE);
                } else if (position == 2) {
                    viewHolder.medalImage.setImageResource(R.drawable.ic_silver_medal);
                    viewHolder.medalImage.setVisibility(View.VISIBLE);
                    viewHolder.rankText.setVisibility(View.INVISIBLE);
                } else if (position == 3) {
                    viewHolder.medalImage.setImageResource(R.drawable.ic_bronze_medal);
                    viewHolder.medalImage.setVisibility(View.VISIBLE);
                    viewHolder.rankText.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.medalImage.setVisibility(View.INVISIBLE);
                    // From position 4 on, the number is shown instead of a medal; position 4
                    // displays "4". styleText is applied again on every bind.
                    viewHolder.rankText.setText(position + "");
                    AppUtils.styleText(context, viewHolder.rankText);
                    viewHolder.rankText.setVisibility(View.VISIBLE);
                }

                if (boardType == 1) {
                    viewHolder.subIcon.setImageResource(R.drawable.ic_love_leader_board);
                    // formatCount produces the display form of the raw total, and the unit word is
                    // then appended to it.
                    viewHolder.subText.setText(SocialUtils.formatCount(user.likeTotal) + " likes");
                } else if (boardType == 2) {
                    viewHolder.subIcon.setImageResource(R.drawable.ic_follower_leader_board);
                    viewHolder.subText.setText(SocialUtils.formatCount(user.followerTotal) + " followers");
                }

                if (user.avatarUrl != null && !user.avatarUrl.equals("")) {
                    RequestCreator creator = Picasso.get().load(user.avatarUrl);
                    // fit() decodes to the ImageView's measured size. The default avatar shows
                    // while the image loads and also when the load fails.
                    creator.placeholder(R.drawable.ic_avatar_user_2).error(R.drawable.ic_avatar_user_2);
                    creator.fit();
                    creator.into(viewHolder.avatarImage);
                } else {
                    // Cancelling first keeps a pending load for the previous user of this recycled
                    // view from replacing the default avatar later.
                    Picasso.get().cancelRequest(viewHolder.avatarImage);
                    viewHolder.avatarImage.setImageResource(R.drawable.ic_avatar_user_2);
                }

                // Listeners are created again on each bind and capture user and position from this
                // bind. listener is read at click time, so setListener may also be called after
                // binding.
                viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onFollowClick(user, position);
                        }
                    }
                });

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(user, position);
                        }
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view type 1 gets the header layout. Every other type falls through to the user row
        // layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_social_leader_board_tab_header, parent, false);
            return new HeaderViewHolder(view);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.item_social_leader_board_tab, parent, false);
        return new LeaderBoardViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on position, never on the list contents.
        if (position == 0) {
            return 1;
        }

        return 2;
    }

    /**
     * Views of one user row, looked up once per inflation so that binding only sets values.
     */
    public class LeaderBoardViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView subText;
        private ImageView avatarImage;
        private Button followButton;
        private ImageView medalImage;
        private TextView rankText;
        private ImageView subIcon;

        public LeaderBoardViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.txt_item_list_user_name);
            subText = itemView.findViewById(R.id.txt_item_leader_board_sub);
            avatarImage = itemView.findViewById(R.id.imv_item_leader_board_avatar);
            followButton = itemView.findViewById(R.id.btn_item_leader_board_follow);
            medalImage = itemView.findViewById(R.id.imv_item_leader_board_medal);
            rankText = itemView.findViewById(R.id.txt_item_leader_board_rank);
            subIcon = itemView.findViewById(R.id.imv_item_leader_board_sub);
        }
    }

    /**
     * Static because it uses no adapter state. Its trophy and title are set in onBindViewHolder.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private ImageView trophyImage;
        private TextView titleText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            trophyImage = itemView.findViewById(R.id.imv_leader_board_trophy);
            titleText = itemView.findViewById(R.id.txt_leader_board_title);
        }
    }

    /**
     * Both callbacks receive the adapter position, which is also the index into users and the
     * displayed rank.
     */
    public interface LeaderBoardListener {
        void onItemClick(UserForLeaderBoard userForLeaderBoard, int position);

        void onFollowClick(UserForLeaderBoard userForLeaderBoard, int position);
    }
}
