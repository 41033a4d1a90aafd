/*
 * Lists social users as rows with an avatar, a name and a follow button, using a list supplied
 * through setUsers. Highlight and follow state are read on each bind from the User and from the
 * static UserSession. Taps on the avatar or name raise a profile click, and the button raises a
 * follow click, on an optional UserListener.
 */
package app.social.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.social.model.User;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import session.UserSession;

import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> {

    private List<User> users;
    private Context context;
    private UserListener listener;

    public UserAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, final int position) {
        final User user = users.get(position);

        if (user != null) {
            //Set background highlight for user
            if (user.isHighLight()) {
                // Highlighted users get the highlight colour and others white, so recycled rows
                // always reset their background.
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.social_item_highlight));
            } else {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }

            //Set name
            if (!user.getDisplayName().equals("")) {
                // getDisplayName must not return null, since equals is called on it. An empty name
                // clears the field.
                holder.nameText.setText(user.getDisplayName());
            } else {
                holder.nameText.setText("");
            }

            // Both branches set the avatar. Cancelling in the empty case stops a pending load for
            // the previous user from arriving later.
            if (user.avatarUrl != null && !user.avatarUrl.equals("")) {
                RequestCreator creator = Picasso.get().load(user.avatarUrl);
                creator.placeholder(R.drawable.ic_avatar_user_2).error(R.drawable.ic_avatar_user_2);
                creator.fit();
                creator.into(holder.avatarImage);
            } else {
                Picasso.get().cancelRequest(holder.avatarImage);
                holder.avatarImage.setImageResource(R.drawable.ic_avatar_user_2);
            }

            //Check following button status
            if (UserSession.session == null) {
                // When there is no session the button is hidden entirely, and the user's own row
                // hides it as well.
                holder.followButton.setVisibility(View.GONE);
            } else if (UserSession.session.userId.equals(user.userId)) {
                holder.followButton.setVisibility(View.GONE);
            } else if (user.isFollowedByUser(UserSession.session.userId)) {
                // Follow state comes from this User's data checked against the session userId, not
                // from a following list on the session.
                holder.followButton.setVisibility(View.VISIBLE);
                holder.followButton.setText("Following");
            } else {
                holder.followButton.setVisibility(View.VISIBLE);
                holder.followButton.setText("Follow");
            }

            //Set event
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFollowClick(user, position);
                    }
                }
            });

            // Avatar and name both raise onProfileClick with the user and the position from this
            // bind.
            holder.avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onProfileClick(user, position);
                    }
                }
            });

            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onProfileClick(user, position);
                    }
                }
            });
        }
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_social_list_user, parent, false);
        return new UserViewHolder(view);
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private ImageView avatarImage;
        private Button followButton;

        public UserViewHolder(View view) {
            super(view);

            nameText = itemView.findViewById(R.id.txt_item_list_user_name);
            avatarImage = itemView.findViewById(R.id.imv_item_list_user_avatar);
            followButton = itemView.findViewById(R.id.btn_item_social_follow);
        }
    }

    /**
     * Stores the reference and does not notify. getItemCount reads users.size(), so this must run
     * before the list is shown, and the adapter must be notified after replacing the list while it
     * is shown.
     */
    public void setUsers(List<User> users) {
        this.users = users;
    }

    public void setListener(UserListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public interface UserListener {
        void onProfileClick(User user, int position);

        void onFollowClick(User user, int position);
    }
}
