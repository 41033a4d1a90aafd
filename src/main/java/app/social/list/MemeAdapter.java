/*
 * Shows a list that mixes title cards and meme thumbnails, inflating the two layout resources
 * supplied by the caller. isTitle on each item sets its view type, which picks the holder in
 * onCreateViewHolder and the branch in onBindViewHolder. A meme row shows a thumbnail plus either
 * a download button or a looping Lottie loading overlay, depending on the item's download state. A
 * title card shows an image, a name and a background colour chosen by isMeme. setMemes must run
 * before the list is shown and setItemSize before holders are created; taps go to an optional
 * MemeListener.
 */
package app.social.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cas2.waterfall.photo.editor.R;

import com.airbnb.lottie.LottieAnimationView;
import com.fennolor.art.studio.social.model.Meme;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class MemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int memeLayoutId;
    private int titleLayoutId;
    private MemeListener listener;
    private Context context;
    private List<Meme> memes;
    /**
     * Width and height in pixels applied to each meme holder when it is created. The default of 0
     * leaves the layout's own size.
     */
    private int itemSize;

    /**
     * titleLayoutId is inflated for title items (view type 1), and memeLayoutId for meme items
     * (view type 2).
     */
    public MemeAdapter(Context context, int titleLayoutId, int memeLayoutId) {
        this.context = context;
        this.memeLayoutId = memeLayoutId;
        this.titleLayoutId = titleLayoutId;
    }

    @Override
    public int getItemCount() {
        // memes is assigned only by setMemes, so that call has to come before the RecyclerView
        // asks for the count.
        return memes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Title items map to type 1 and all others to type 2. onCreateViewHolder relies on this
        // mapping to pick the layout.
        if (memes.get(position).isTitle()) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Hides the loading container. Nothing changes when either view is null.
     */
    public void hideLoading(LottieAnimationView animationView, View layoutLoading) {
        if (animationView != null && layoutLoading != null) {
            layoutLoading.setVisibility(View.GONE);
        }
    }

    public void setMemes(List<Meme> memes) {
        this.memes = memes;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class instead of the view type. The result is the same because
        // each type has its own holder class.
        if (holder instanceof MemeViewHolder) {
            final Meme meme = memes.get(position);
            MemeViewHolder memeHolder = (MemeViewHolder) holder;

            RequestCreator creator;
            // Memes load getThumb(context, true) and are cropped to fill the view. Other items
            // load getThumb(context, false) with no fit or crop.
            if (meme.isMeme()) {
                creator = Picasso.get().load(meme.getThumb(context, true));
                creator.fit().centerCrop();
            } else {
                creator = Picasso.get().load(meme.getThumb(context, false));
            }
            // The colour placeholder is applied as soon as into() runs, so a recycled row stops
            // showing the previous item's image.
            creator.placeholder(R.color.place_holder_even).error(R.color.place_holder_even);
            creator.into(memeHolder.memeImage);

            memeHolder.memeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMemeClick(meme, position);
                    }
                }
            });

            // 2: downloaded, 1: downloading
            if (meme.getDownloadType() == 2) {
                memeHolder.downloadButton.setVisibility(View.GONE);
                hideLoading(memeHolder.loadingAnimation, memeHolder.loadingLayout);
            } else if (meme.getDownloadType() == 1) {
                memeHolder.downloadButton.setVisibility(View.GONE);
                // Each bind of a downloading item sets loading.json again and restarts the loop.
                showLoading(memeHolder.loadingAnimation, memeHolder.loadingLayout);
            } else {
                // Any other state shows the download button and hides the overlay. The image and
                // the button both call onMemeClick, so only the meme's state tells the two calls
                // apart.
                memeHolder.downloadButton.setVisibility(View.VISIBLE);
                hideLoading(memeHolder.loadingAnimation, memeHolder.loadingLayout);
            }

            memeHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMemeClick(meme, position);
                    }
                }
            });
        } else if (holder instanceof TitleViewHolder) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            final Meme meme = memes.get(position);
            RequestCreator creator;

            // Both branches load the image from getImageResId and set the title. They differ only
            // in the card colour.
            if (meme.isMeme()) {
                creator = Picasso.get().load(meme.getImageResId());
                titleViewHolder.titleText.setText(meme.getTitleName());
                titleViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.make_meme));
            } else {
                creator = Picasso.get().load(meme.getImageResId());
                titleViewHolder.titleText.setText(meme.getTitleName());
                titleViewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.make_meme_comic));
            }

            creator.placeholder(R.color.place_holder_even).error(R.color.place_holder_even);
            creator.into(titleViewHolder.image);
            // Kept as a final local so the card's click listener reports the isMeme value seen at
            // bind time.
            final boolean isMeme = meme.isMeme();

            titleViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMemeTypeClick(isMeme, position);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            // Title cards keep the size given by titleLayoutId; only meme holders are resized.
            View view = LayoutInflater.from(context).inflate(titleLayoutId, parent, false);
            return new TitleViewHolder(view);
        }

        View view = LayoutInflater.from(context).inflate(memeLayoutId, parent, false);
        MemeViewHolder memeViewHolder = new MemeViewHolder(view);
        // The same itemSize sets both width and height. For example, 300 makes the image and the
        // loading overlay 300 by 300 pixels.
        memeViewHolder.setSize(itemSize, itemSize);
        return memeViewHolder;
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    public void setListener(MemeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the asset, turns on looping and starts playback before showing the container. Does
     * nothing if either view is null.
     */
    public void showLoading(LottieAnimationView animationView, View layoutLoading) {
        if (animationView != null && layoutLoading != null) {
            animationView.setAnimation("loading.json");
            animationView.loop(true);
            animationView.playAnimation();
            layoutLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Views of a title card. The CardView also takes the tap.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView titleText;
        private CardView cardView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imv_item_make_meme);
            titleText = itemView.findViewById(R.id.txt_item_make_meme_content);
            cardView = itemView.findViewById(R.id.rlt_item_sticker_main_root);
        }
    }

    public class MemeViewHolder extends RecyclerView.ViewHolder {

        private ImageView memeImage;
        private ImageButton downloadButton;
        private View loadingLayout;
        private LottieAnimationView loadingAnimation;

        public MemeViewHolder(View itemView) {
            super(itemView);
            memeImage = itemView.findViewById(R.id.imv_item_make_meme);
            downloadButton = itemView.findViewById(R.id.imv_item_download);
            loadingLayout = itemView.findViewById(R.id.rlt_item_make_meme_loading);
            loadingAnimation = itemView.findViewById(R.id.lav_item_make_meme_loading);
        }

        /**
         * Writes into the existing layout params of the image and the overlay before the holder is
         * first laid out. A value of 0 or less leaves that dimension unchanged.
         */
        public void setSize(int width, int height) {
            if (width > 0) {
                memeImage.getLayoutParams().width = width;
                loadingLayout.getLayoutParams().width = width;
            }
            if (height > 0) {
                memeImage.getLayoutParams().height = height;
                loadingLayout.getLayoutParams().height = height;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * onMemeClick is shared by the image and the download button. onMemeTypeClick comes from title
     * cards, together with their isMeme flag.
     */
    public interface MemeListener {
        void onMemeClick(Meme meme, int position);

        void onMemeTypeClick(boolean isMeme, int position);
    }
}
