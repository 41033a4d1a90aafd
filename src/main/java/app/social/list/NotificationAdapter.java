/*
 * Binds notifications into rows made of a styled sentence, a formatted time and an avatar, all
 * taken from the first entries of each notification's listUser. The seen flag picks the background
 * colour and the numeric type picks the action phrase. Taps go to an optional NotificationListener
 * with the position from the bind.
 */
package app.social.list;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.social.model.Notification;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import common.DateFormatter;

import util.AppUtils;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    private Context context;
    private List<Notification> notifications;
    private NotificationListener listener;

    public NotificationAdapter(Context context, List<Notification> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, final int position) {
        final Notification notification = notifications.get(position);
        if (notification != null) {
            //Highlight background for "Not seen" item
            if (!notification.seen) {
                // Unseen items get the highlight colour and seen ones white. Both branches set a
                // colour, so a recycled row never keeps the other state.
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.social_item_highlight));
            } else {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }

            // Type codes map to phrases: 1 is comment, 2 reply, 3 like and 4 follow. Any other
            // code leaves action empty, so the sentence ends at "recently ".
            String action = "";
            if (notification.type == 3) {
                action += "liked your post";
            } else if (notification.type == 1) {
                action += "commented on your post";
            } else if (notification.type == 2) {
                action += "replied to your comment";
            } else if (notification.type == 4) {
                action += "started following you";
            }

            // The sentence form depends on the number of users. With an empty list no branch runs
            // and contentText keeps its previous text.
            if (notification.listUser.size() == 1) {
                //Set content
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                // Names go through styleName before being appended, while the joining words are
                // appended as plain strings.
                ssb.append(AppUtils.styleName(notification.listUser.get(0).displayName));
                ssb.append(" recently " + action);
                holder.contentText.setText(ssb);
            } else if (notification.listUser.size() == 2) {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(AppUtils.styleName(notification.listUser.get(0).displayName));
                ssb.append(" and ");
                ssb.append(AppUtils.styleName(notification.listUser.get(1).displayName));
                ssb.append(" recently " + action);
                holder.contentText.setText(ssb);
            } else if (notification.listUser.size() > 2) {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(AppUtils.styleName(notification.listUser.get(0).displayName));
                ssb.append(" , ");
                ssb.append(AppUtils.styleName(notification.listUser.get(1).displayName));
                // Counts the users beyond the two named ones. With 4 users, other is 2 and the
                // text reads "A , B and 2 others people recently liked your post"; with 3 users it
                // reads "1 other people".
                int other = notification.listUser.size() - 2;
                ssb.append(" and " + other + ((other > 1) ? " others " : " other ") + "people recently ");
                ssb.append(action);
                holder.contentText.setText(ssb);
            }

            // Time and avatar come from the first user only. With an empty listUser both views
            // keep their previous content.
            if (notification.listUser.size() > 0) {
                //Set date time
                if (notification.listUser.get(0).getDateTime() > 0) {
                    // A time of 0 or less hides the date line instead of formatting it.
                    holder.dateText.setVisibility(View.VISIBLE);
                    holder.dateText.setText(DateFormatter.formatTime(context, notification.listUser.get(0).getDateTime()));
                } else {
                    holder.dateText.setVisibility(View.GONE);
                }

                //Set avatar
                if (notification.listUser.get(0).avatarUrl != null && !notification.listUser.get(0).avatarUrl.equals("")) {
                    RequestCreator creator = Picasso.get().load(notification.listUser.get(0).avatarUrl);
                    creator.placeholder(R.drawable.ic_avatar_user_2).error(R.drawable.ic_avatar_user_2);
                    creator.fit();
                    creator.into(holder.avatarImage);
                } else {
                    // Cancelling first stops an earlier request for this recycled ImageView from
                    // replacing the default avatar.
                    Picasso.get().cancelRequest(holder.avatarImage);
                    holder.avatarImage.setImageResource(R.drawable.ic_avatar_user_2);
                }
            }

            // position is the final parameter captured at bind time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNotificationClick(position, notification);
                    }
                }
            });
        }
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_social_notification, parent, false);

        return new NotificationViewHolder(view);
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder {

        private TextView contentText;
        private ImageView avatarImage;
        private TextView dateText;

        public NotificationViewHolder(View view) {
            super(view);

            contentText = itemView.findViewById(R.id.txt_item_notification_content);
            avatarImage = itemView.findViewById(R.id.imv_item_notification_avatar);
            dateText = itemView.findViewById(R.id.txt_item_notification_date_time);
        }
    }

    public void setListener(NotificationListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public interface NotificationListener {
        void onNotificationClick(int position, Notification notification);
    }
}
