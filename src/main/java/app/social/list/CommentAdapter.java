/*
 * Binds comments to rows and sends row actions to a CommentListener. Clicks on the avatar or name
 * open the author's profile, and the menu button asks for the comment menu. setComments does not
 * notify, so callers must call a notify method after it. removeItem removes from the caller's own
 * list and animates the removal.
 */
package app.social.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.User;
import com.squareup.picasso.Picasso;

import common.DateFormatter;
import session.UserSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments of a post: the author's avatar and name, the text and its time. Highlighted comments
 * get a tinted background, and the signed-in user's own comments a menu button.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder> {

    private final Context context;
    private List<Comment> comments = new ArrayList<>();
    private CommentListener listener;

    public CommentAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is held as passed in; the caller notifies.
     */
    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public void setListener(CommentListener listener) {
        this.listener = listener;
    }

    /**
     * The position must be within 0..size-1, or List.remove throws IndexOutOfBoundsException. The
     * list is held by reference, so the caller's list shrinks as well.
     */
    public void removeItem(int position) {
        comments.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows from position onward after the removal animation is queued, so they
        // show their new data.
        notifyItemRangeChanged(position, comments.size());
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentHolder(LayoutInflater.from(context).inflate(R.layout.item_social_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(final CommentHolder holder, int position) {
        final Comment comment = comments.get(position);
        // The background is set on every bind, in both cases, because a recycled row would
        // otherwise keep the previous comment's tint.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, comment.isHighlight() ? R.color.comment_highlight : android.R.color.transparent));
        // Resets the avatar and name first. A recycled holder may still show the previous author,
        // and a comment with no author or no avatar url should show the default avatar and an
        // empty name.
        holder.avatarImage.setImageResource(R.drawable.ic_avatar_user_2);
        holder.nameText.setText("");
        if (comment.author != null) {
            holder.nameText.setText(comment.author.getDisplayName());
            if (comment.author.avatarUrl != null && !comment.author.avatarUrl.equals("")) {
                // Picasso shows the default avatar while the image loads and also when the load
                // fails.
                Picasso.get().load(comment.author.avatarUrl).placeholder(R.drawable.ic_avatar_user_2)
                        .error(R.drawable.ic_avatar_user_2).into(holder.avatarImage);
            }
        }
        holder.contentText.setText(comment.content);
        holder.timeText.setText(DateFormatter.formatTime(context, comment.dateTime));

        // One listener serves both the avatar and the name. comment.author may be null here and is
        // passed on as it is.
        View.OnClickListener profileClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.openUserProfile(comment.author, holder.getAdapterPosition());
                }
            }
        };
        holder.avatarImage.setOnClickListener(profileClick);
        holder.nameText.setOnClickListener(profileClick);

        // Ownership is decided by comparing the signed-in user's id with comment.authorId, not
        // with the author object. The menu button therefore shows for the user's own comment even
        // when author is null, and never shows when nobody is signed in.
        User me = UserSession.session;
        if (me != null && me.userId.equals(comment.authorId)) {
            holder.menuButton.setVisibility(View.VISIBLE);
            holder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.showCommentMenu(v, comment, holder.getAdapterPosition());
                    }
                }
            });
        } else {
            // Visibility is set on every bind because holders are recycled between the user's own
            // comments and other people's. A listener left from an earlier bind stays on the
            // hidden button but cannot be clicked while the button is gone.
            holder.menuButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    static class CommentHolder extends RecyclerView.ViewHolder {
        final ImageView avatarImage;
        final TextView nameText;
        final TextView contentText;
        final TextView timeText;
        final View menuButton;

        CommentHolder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.imv_item_comment_avatar);
            nameText = itemView.findViewById(R.id.txt_item_comment_name);
            contentText = itemView.findViewById(R.id.txt_item_comment_content);
            timeText = itemView.findViewById(R.id.txt_item_comment_time);
            menuButton = itemView.findViewById(R.id.imb_item_comment_menu);
        }
    }

    public interface CommentListener {
        void openUserProfile(User user, int position);

        void showCommentMenu(View v, Comment comment, int position);
    }
}
