/*
 * Shows posts as image cells in a RecyclerView: onCreateViewHolder inflates the given item layout
 * and fixes each cell to the width and height set beforehand, and onBindViewHolder loads the
 * post's image with Picasso and wires a tap to the listener. The adapter reads the list it holds
 * directly, so setItems and changes made to that list only show after the caller notifies.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.social.model.Post;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * A grid of post images in cells of the set size. Ids come from the post ids, so they are stable.
 */
public class PostAdapter extends RecyclerView.Adapter<PostAdapter.PostHolder> {

    private final Context context;
    private final int itemLayout;
    private List<Post> posts;
    /**
     * Cell size in pixels, cast to int when a cell is created. Set both before the first cells
     * exist: an unset size is 0, and cells made earlier keep the size they were given.
     */
    private float itemWidth;
    private float itemHeight;
    private PostClickListener clickListener;

    public PostAdapter(List<Post> posts, Context context, int itemLayout) {
        this.posts = posts;
        this.context = context;
        this.itemLayout = itemLayout;
    }

    public void setItemWidth(float itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setItemHeight(float itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setClickListener(PostClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The list is held as passed in; the caller notifies.
     */
    public void setItems(List<Post> posts) {
        this.posts = posts;
    }

    @Override
    public long getItemId(int position) {
        // String.hashCode depends only on the characters, so the same postId gives the same id
        // across reloads.
        return posts.get(position).postId.hashCode();
    }

    @Override
    public PostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(itemLayout, parent, false);
        view.getLayoutParams().width = (int) itemWidth;
        view.getLayoutParams().height = (int) itemHeight;
        return new PostHolder(view);
    }

    @Override
    public void onBindViewHolder(final PostHolder holder, int position) {
        final Post post = posts.get(position);
        // The same color shows while loading and on failure. A rebind of a recycled holder starts
        // a new request for that ImageView, which replaces the earlier one.
        Picasso.get().load(post.imagePath).placeholder(R.color.place_holder_odd)
                .error(R.color.place_holder_odd).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than taken from the bind, so it follows
                // moves. It is -1 (NO_POSITION) if the item was removed before the next layout.
                if (clickListener != null) {
                    clickListener.onPostClick(post, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    static class PostHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        PostHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imv_item_profile_social);
        }
    }

    public interface PostClickListener {
        void onPostClick(Post post, int position);
    }
}
