/*
 * Drives a RecyclerView feed of post rows, three kinds of ad rows, strips of hashtags or hashtag
 * categories, and an optional trailing progress row that is not stored in the list.
 * resolveViewType maps each entry to a row number by its runtime class, and getItemViewType adds
 * number 2 for the trailing row. onCreateViewHolder inflates the holder for that number and
 * onBindViewHolder casts holder and entry back by the same number, so all three must change
 * together. Post rows load stills through Picasso, switch GIF posts to Glide playback on tap, and
 * report user actions to a PostActionListener; flag setters take effect when rows are next bound.
 */
package app.social.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cas2.waterfall.photo.editor.R;
import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import ads.AdSettings;
import common.DateFormatter;
import decoration.ListSpacingDecoration;
import hashtag.HashTagHighlighter;
import session.UserSession;
import transform.RoundedCornerTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * Row numbers used across the adapter: 1 post, 2 trailing progress, 3 NativeAd, 4 UnifiedNativeAd,
 * 5 AdView, 7 list of tag strings, 8 list of HashTagCategory; onCreateViewHolder also accepts 6
 * and 9.
 */
public class SocialFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared by Picasso request tags, Glide.with calls, resource lookups and DateFormatter; Glide
     * ties its requests to the lifecycle of this context.
     */
    public Context context;

    /**
     * Held by reference from the constructor or setItems, and removeItem changes it in place. The
     * class of each entry, or null, decides its row type, and a null entry becomes a native ad row
     * that binds no ad.
     */
    private List<Object> items;
    /**
     * NO_POSITION matches no adapter position.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * Chooses between the two placeholder schemes in onBindViewHolder; it starts true.
     */
    private boolean evenRow = true;
    /**
     * With evenRow true, makes odd positions use the place_holder_odd colour instead of
     * place_holder_even.
     */
    private boolean alternateColors = true;
    private boolean cropEnabled = true;
    /**
     * Pixel size of R.dimen.radius_item_main_list, truncated to int, passed to
     * RoundedCornerTransform when cropEnabled is set.
     */
    private int cornerRadius;
    /**
     * Once true, a progress row bound afterwards hides its ProgressBar; no method here sets it
     * back to false.
     */
    private boolean bottomLoaderHidden;
    /**
     * Adds one virtual row after the entries of items, counted by getItemCount and typed 2 by
     * getItemViewType.
     */
    private boolean hasBottomLoader;
    /**
     * False adds noFade to the post image request, so the image appears without Picasso's fade-in.
     */
    private boolean fadeEnabled = true;
    /**
     * When true, the chosen placeholder is also set as the background of the preview image.
     */
    private boolean placeholderTinted = true;
    /**
     * Lets the edit button appear on posts whose author is the session user.
     */
    private boolean ownPostEditable;
    /**
     * May be null, and each callback checks it at tap time. It is also handed to each
     * PostViewHolder at creation, so the caption highlighter of a holder created before a
     * setListener call keeps the listener it was given.
     */
    private PostActionListener listener;
    /**
     * Switches post rows between the Like/Unlike labels and the Haha icons with the not-funny
     * controls.
     */
    private boolean hahaMode;

    /**
     * Keeps the given list itself rather than a copy, so the caller's later changes show once the
     * adapter is notified.
     */
    public SocialFeedAdapter(List<Object> items, Context context) {
        this.items = items;
        this.context = context;
        Resources resources = context.getResources();
        // Read once here; a resource change after construction is not picked up.
        cornerRadius = (int) resources.getDimension(R.dimen.radius_item_main_list);
    }

    /**
     * Index of the last row, counting the trailing progress row when present; -1 when there are no
     * rows.
     */
    private int getLastPosition() {
        return getItemCount() - 1;
    }

    /**
     * Maps an entry to a row number by class: null gives 4 or 3 depending on AdSettings, AdView 5,
     * UnifiedNativeAd 4, NativeAd 3, a List 8 or 7, anything else 1. For example, an ArrayList of
     * HashTagCategory gives 8 and an ArrayList of String gives 7.
     */
    private int resolveViewType(int position) {
        int row = 1;
        Object object = items.get(position);
        if (object == null) {
            // A null entry is shown as a native ad row
            row = AdSettings.getInstance().useAdmobNative() ? 4 : 3;
        } else if (object instanceof AdView) {
            row = 5;
        } else if (object instanceof UnifiedNativeAd) {
            row = 4;
        } else if (object instanceof NativeAd) {
            row = 3;
        } else if (object instanceof List) {
            List list = (List) object;
            // Only the first element is checked, so an empty list, or one whose first element is
            // anything else, becomes a tag-text row (7).
            if (list.size() > 0 && list.get(0) instanceof HashTagCategory) {
                return 8;
            }
            return 7;
        }
        // Any other non-null object ends here as 1 and is cast to Post when bound.
        return row;
    }

    @Override
    public int getItemCount() {
        // With the bottom loader on, 10 items give 11 rows; the extra index 10 has no entry in
        // items.
        int count = items.size();
        if (hasBottomLoader) {
            count += 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The trailing index is tested before resolveViewType, which would otherwise call
        // items.get one past the end of the list.
        if (hasBottomLoader) {
            if (position == getItemCount() - 1) {
                return 2;
            }
            return resolveViewType(position);
        }
        return resolveViewType(position);
    }

    /**
     * hasBottomLoader is cleared first, so getItemCount now returns items.size(), which is the
     * index the progress row held; with 10 items the removed row is 10. bottomLoaderHidden also
     * hides the bar if that holder is bound again.
     */
    public void hideBottomLoader() {
        bottomLoaderHidden = true;
        hasBottomLoader = false;
        notifyItemRemoved(getItemCount());
    }

    /**
     * Every later row shifts up by one, and its placeholder parity, selected mark and bind-time
     * positions depend on the index, so rows are rebound from position onward.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
    }

    public void setListener(PostActionListener listener) {
        this.listener = listener;
    }

    public void setPlaceholderTinted(boolean placeholderTinted) {
        this.placeholderTinted = placeholderTinted;
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    /**
     * Dispatches on the same row numbers as onCreateViewHolder, so the casts in each branch depend
     * on both agreeing. Row types 6 and 9 have no branch here and get no data.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 2) {
            ProgressHolder progressHolder = (ProgressHolder) holder;
            // bottomLoaderHidden decides whether the bar shows; the row itself stays in place
            // until hideBottomLoader removes it.
            progressHolder.progressBar.setVisibility(bottomLoaderHidden ? View.GONE : View.VISIBLE);
        } else if (viewType == 3) {
            // A null entry reaches this branch as 3 or 4, and its holder gets no ad data.
            if (items.get(position) != null) {
                bindFacebookAd((FacebookAdHolder) holder, (NativeAd) items.get(position));
            }
        } else if (viewType == 4) {
            if (items.get(position) != null) {
                AdmobUnifiedAdHolder admobHolder = (AdmobUnifiedAdHolder) holder;
                // The UnifiedNativeAdView already has its asset views registered by the holder
                // constructor.
                bindAdmobAd((UnifiedNativeAd) items.get(position), admobHolder.getAdView(), admobHolder);
            }
        } else if (viewType == 5) {
            if (items.get(position) != null) {
                AdView adView = (AdView) items.get(position);
                AdRectangleHolder adHolder = (AdRectangleHolder) holder;
                // The AdView object is itself the list entry. addView needs it to have no parent,
                // so after what the recycled holder showed before is cleared, the AdView is taken
                // out of the layout of the holder that showed it last.
                if (adHolder.adLayout.getChildCount() > 0) {
                    adHolder.adLayout.removeAllViews();
                }
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adHolder.adLayout.addView(adView);
                // A new AdRequest is built on every bind, so the AdView loads again each time this
                // row is bound.
                adView.loadAd(new AdRequest.Builder().build());
            }
        } else if (viewType == 8) {
            if (items.get(position) != null) {
                HashTagGridHolder categoryHolder = (HashTagGridHolder) holder;
                List<HashTagCategory> categories = (List<HashTagCategory>) items.get(position);
                // The category adapter is created once per holder and only receives the new list
                // here.
                categoryHolder.adapter.setCategories(categories);
            }
        } else if (viewType == 7) {
            if (items.get(position) != null) {
                HashTagTextHolder tagHolder = (HashTagTextHolder) holder;
                List<String> tags = (List<String>) items.get(position);
                // A new listener is set on each bind, and it reads this adapter's listener field
                // when a tag is tapped, so it also sees a listener set later.
                tagHolder.adapter.setListener(new HashTagAdapter.HashTagSelectListener() {
                    @Override
                    public void onHashTagSelected(String tag) {
                        if (listener != null) {
                            listener.onTagClick(tag);
                        }
                    }
                });
                tagHolder.adapter.setItems(tags);
            }
        } else if (viewType == 1) {
            PostViewHolder postHolder = (PostViewHolder) holder;
            // Any entry typed 1 must be a Post, or this cast throws ClassCastException.
            Post post = (Post) items.get(position);

            // Placeholder choice, traced: with evenRow and alternateColors both true, placeholder
            // is R.color.place_holder_odd and placeholderBackground is R.color.place_holder_even,
            // so position 0 shows the even colour and position 1 the odd one. With alternateColors
            // false, both are R.color.place_holder_even.
            int placeholder = R.color.place_holder_even;
            int placeholderBackground = R.drawable.place_holder_item_even;
            if (evenRow) {
                if (alternateColors) {
                    placeholder = R.color.place_holder_odd;
                }
                placeholderBackground = R.color.place_holder_even;
            } else {
                // Taken only when evenRow is false. placeholderBackground stays
                // R.drawable.place_holder_item_even, and placeholder becomes the odd or even item
                // drawable, depending on alternateColors.
                if (alternateColors) {
                    placeholder = R.drawable.place_holder_item_odd;
                } else {
                    placeholder = R.drawable.place_holder_item_even;
                }
            }

            // A GIF post is first drawn as a still image through Picasso, with gifLoadingImage
            // over it as the play mark. isLoadedGif is reset on every bind, so a recycled holder
            // starts paused and the first tap loads the animation through Glide. A Glide load that
            // a tap started for the post this holder showed before is cleared with its loader, so
            // it cannot replace this post's image.
            Glide.with(context).clear(postHolder.previewImage);
            if (post.imageType == 1) {
                post.setIsLoadedGif(false);
                // Hides and stops any Lottie loader left running by a GIF load of the post this
                // holder showed before.
                cancelLoader(postHolder.loadingAnimation);
                // The play mark stays until a tap starts Glide, and comes back if that load fails
                // or the GIF is paused.
                postHolder.gifLoadingImage.setVisibility(View.VISIBLE);
                // Picasso draws only the still frame here; Glide takes over only after a tap.
                RequestCreator requestCreator = Picasso.get().load(post.imagePath);
                if (requestCreator != null) {
                    // Tagging with the context lets Picasso pause, resume or cancel the feed's
                    // requests for that context together.
                    requestCreator.tag(context);

                    // Even positions use placeholderBackground and odd positions use placeholder,
                    // for both the loading image and the error image.
                    if (position % 2 == 0) {
                        requestCreator.placeholder(placeholderBackground)
                                .error(placeholderBackground);
                        if (placeholderTinted) {
                            // Set behind the image so the tint shows while nothing is drawn over
                            // it. When placeholderTinted is false, the background is not set here.
                            postHolder.previewImage.setBackgroundResource(placeholderBackground);
                        }
                    } else {
                        requestCreator.placeholder(placeholder)
                                .error(placeholder);
                        if (placeholderTinted) {
                            postHolder.previewImage.setBackgroundResource(placeholder);
                        }
                    }
                    if (cropEnabled) {
                        // A new transform per bind, using the radius read in the constructor.
                        requestCreator.transform(new RoundedCornerTransform(cornerRadius, 0));
                    }
                    if (!fadeEnabled) {
                        requestCreator.noFade();
                    }
                    // into replaces any pending Picasso request on this ImageView, so a slow load
                    // for the previous post cannot land on this row.
                    requestCreator.into(postHolder.previewImage);
                }
            } else {
                // Same request as in the GIF branch, but the play mark is hidden and isLoadedGif
                // is not touched.
                cancelLoader(postHolder.loadingAnimation);
                postHolder.gifLoadingImage.setVisibility(View.GONE);
                RequestCreator requestCreator = Picasso.get().load(post.imagePath);
                if (requestCreator != null) {
                    requestCreator.tag(context);
                    if (position % 2 == 0) {
                        requestCreator.placeholder(placeholderBackground)
                                .error(placeholderBackground);
                        if (placeholderTinted) {
                            postHolder.previewImage.setBackgroundResource(placeholderBackground);
                        }
                    } else {
                        requestCreator.placeholder(placeholder)
                                .error(placeholder);
                        if (placeholderTinted) {
                            postHolder.previewImage.setBackgroundResource(placeholder);
                        }
                    }
                    if (cropEnabled) {
                        requestCreator.transform(new RoundedCornerTransform(cornerRadius, 0));
                    }
                    if (!fadeEnabled) {
                        requestCreator.noFade();
                    }
                    requestCreator.into(postHolder.previewImage);
                }
            }

            if (post.author != null) {
                // Both null and the empty string count as no avatar.
                if (post.author.avatarUrl != null && !post.author.avatarUrl.equals("")) {
                    RequestCreator avatarRequest = Picasso.get().load(post.author.avatarUrl);
                    avatarRequest.placeholder(R.drawable.ic_avatar_user_2)
                            .error(R.drawable.ic_avatar_user_2);
                    // Avatars appear without the fade-in that fadeEnabled controls for the post
                    // image.
                    avatarRequest.noFade();
                    avatarRequest.into(postHolder.avatarImage);
                } else {
                    // The pending avatar load of the previous post is cancelled before the default
                    // icon is set, so that load cannot overwrite it.
                    Picasso.get().cancelRequest(postHolder.avatarImage);
                    postHolder.avatarImage.setImageResource(R.drawable.ic_avatar_user_2);
                }

                // The title text and its tap listener are set only when a display name exists.
                if (post.author.getDisplayName() != null) {
                    postHolder.titleText.setText(post.author.getDisplayName());
                    postHolder.titleText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                // getAdapterPosition is read at tap time, so it reflects removals
                                // made after this bind, and it is NO_POSITION while the row is
                                // being removed.
                                listener.onAuthorClick(post, postHolder.getAdapterPosition());
                            }
                        }
                    });
                }
                postHolder.avatarImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAuthorClick(post, postHolder.getAdapterPosition());
                        }
                    }
                });
            } else {
                // A recycled row keeps nothing of the author it showed before.
                Picasso.get().cancelRequest(postHolder.avatarImage);
                postHolder.avatarImage.setImageResource(R.drawable.ic_avatar_user_2);
                postHolder.titleText.setText("");
                postHolder.titleText.setOnClickListener(null);
                postHolder.avatarImage.setOnClickListener(null);
                if (listener != null) {
                    // Called on every bind of a post without an author, with the bind-time
                    // position rather than getAdapterPosition.
                    listener.onNoAuthor(post, position);
                }
            }

            // Null and empty captions both hide the caption view.
            if (post.caption == null || post.caption.equals("")) {
                postHolder.captionText.setVisibility(View.GONE);
            } else {
                postHolder.captionText.setVisibility(View.VISIBLE);
                postHolder.captionText.setText(post.caption);
            }

            // The time is shown only for negative values, formatted from their negation
            if (post.dateTime >= 0) {
                postHolder.dateTimeText.setVisibility(View.GONE);
            } else {
                postHolder.dateTimeText.setVisibility(View.VISIBLE);
                // DateFormatter receives the negated value, so a dateTime of -1500 is formatted as
                // 1500.
                postHolder.dateTimeText.setText(DateFormatter.formatTime(context, -post.dateTime));
            }

            // A new listener per bind captures this post and holder; a tap on a GIF post toggles
            // playback instead of calling onPostClick.
            postHolder.previewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (post.imageType == 1) {
                        // Passing true lets a tap on a running GIF stop it.
                        toggleGif(post, postHolder, true);
                    } else {
                        if (listener != null) {
                            listener.onPostClick(post, postHolder.getAdapterPosition());
                        }
                    }

                }
            });

            // The layout may lack this view. With selectedPosition at NO_POSITION, no row matches
            // and the mark stays GONE.
            if (postHolder.selectedImage != null) {
                // Compared with the bind-time position, so a selection change shows only once the
                // affected rows are rebound.
                if (position == selectedPosition) {
                    postHolder.selectedImage.setVisibility(View.VISIBLE);
                } else {
                    postHolder.selectedImage.setVisibility(View.GONE);
                }
            }

            // The like button only reports the tap; the icon and label change when the row is
            // rebound with the updated post.
            postHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLikeClick(post, postHolder.getAdapterPosition());
                    }
                }
            });

            postHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCommentClick(post, postHolder.getAdapterPosition());
                    }
                }
            });

            postHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFollowClick(post, postHolder.getAdapterPosition());
                    }
                }
            });

            // Null and empty like lists both hide the total. Example: a size of 1 shows "1 like"
            // and a size of 3 shows "3 likes"; in haha mode only the number is shown.
            if (post.likedList != null && post.likedList.size() > 0) {
                postHolder.likeTotalText.setVisibility(View.VISIBLE);
                postHolder.likeTotalIcon.setVisibility(View.VISIBLE);

                if (hahaMode) {
                    postHolder.likeTotalIcon.setImageResource(R.drawable.ic_haha_total);
                    postHolder.likeTotalText.setText("" + post.likedList.size());
                } else {
                    postHolder.likeTotalIcon.setImageResource(R.drawable.ic_love_press);
                    postHolder.likeTotalText.setText("" + post.likedList.size() + (post.likedList.size() > 1 ? " likes" : " like"));
                }

                postHolder.likeTotalText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onLikeTotalClick(post, postHolder.getAdapterPosition());
                        }
                    }
                });

                postHolder.likeTotalIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onLikeTotalClick(post, postHolder.getAdapterPosition());
                        }
                    }
                });
            } else {
                postHolder.likeTotalText.setVisibility(View.GONE);
                postHolder.likeTotalIcon.setVisibility(View.GONE);
            }

            // Haha mode relabels the like button and shows the not-funny controls. Otherwise those
            // controls are hidden, and the like button reads Like or Unlike.
            if (hahaMode) {
                postHolder.likeLabelText.setText("Haha");
                if (post.isLiked()) {
                    postHolder.likeIcon.setImageResource(R.drawable.ic_haha_pressed);
                } else {
                    postHolder.likeIcon.setImageResource(R.drawable.ic_haha);
                }

                postHolder.notFunnyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The tags passed are the ones reported by this holder's caption
                            // highlighter.
                            listener.onNotFunnyClick(postHolder.getHashTags(), post, postHolder.getAdapterPosition());
                        }
                    }
                });

                // The pressed icon needs both a session user and an author; in every other case
                // the plain icon is set.
                User currentUser = UserSession.session;
                if (currentUser == null) {
                    postHolder.notFunnyIcon.setImageResource(R.drawable.ic_not_funny);
                } else {
                    if (post.author == null) {
                        postHolder.notFunnyIcon.setImageResource(R.drawable.ic_not_funny);
                    } else {
                        if (post.isNotFunnyByCurrentUser(currentUser.userId)) {
                            postHolder.notFunnyIcon.setImageResource(R.drawable.ic_not_funny_pressed);
                        } else {
                            postHolder.notFunnyIcon.setImageResource(R.drawable.ic_not_funny);
                        }
                    }
                }

                postHolder.notFunnyButton.setVisibility(View.VISIBLE);
                // A count of zero or less hides the whole total layout.
                int total = post.getNotFunnyCount();
                if (total > 0) {
                    postHolder.notFunnyTotalText.setText("" + total);
                    postHolder.notFunnyTotalLayout.setVisibility(View.VISIBLE);
                } else {
                    postHolder.notFunnyTotalLayout.setVisibility(View.GONE);
                }
            } else {
                postHolder.notFunnyTotalLayout.setVisibility(View.GONE);
                postHolder.notFunnyButton.setVisibility(View.GONE);
                if (post.isLiked()) {
                    postHolder.likeIcon.setImageResource(R.drawable.ic_loved);
                    postHolder.likeLabelText.setText("Unlike");
                } else {
                    postHolder.likeIcon.setImageResource(R.drawable.ic_love);
                    postHolder.likeLabelText.setText("Like");
                }
            }

            if (post.commentList != null && post.commentList.size() > 0) {
                postHolder.commentText.setVisibility(View.VISIBLE);
                postHolder.dotText.setVisibility(View.VISIBLE);
                // Example: 1 comment shows "1 comment" and 4 show "4 comments"; the dot separator
                // shows only together with this text.
                postHolder.commentText.setText("" + post.commentList.size() + (post.commentList.size() > 1 ? " comments" : " comment"));
                postHolder.commentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCommentClick(post, postHolder.getAdapterPosition());
                        }
                    }
                });
            } else {
                postHolder.commentText.setVisibility(View.GONE);
                postHolder.dotText.setVisibility(View.GONE);
            }

            // Follow button states: with no session user it shows Follow; with no author, or when
            // the author is the session user, it is hidden; a followed author shows Following; any
            // other author shows Follow.
            User currentUser = UserSession.session;
            if (currentUser == null) {
                postHolder.followButton.setVisibility(View.VISIBLE);
                postHolder.followButton.setText(context.getResources().getString(R.string.follow));
            } else {
                if (post.author == null) {
                    postHolder.followButton.setVisibility(View.GONE);
                } else if (post.author.userId.equals(currentUser.userId)) {
                    postHolder.followButton.setVisibility(View.GONE);
                } else if (post.author.isFollowedByUser(UserSession.session.userId)) {
                    postHolder.followButton.setVisibility(View.VISIBLE);
                    postHolder.followButton.setText(context.getResources().getString(R.string.following));
                } else {
                    postHolder.followButton.setVisibility(View.VISIBLE);
                    postHolder.followButton.setText(context.getResources().getString(R.string.follow));
                }
            }

            // The edit button needs all three: a session user, an author with the same userId, and
            // ownPostEditable set.
            currentUser = UserSession.session;
            if (currentUser != null && post.author != null && currentUser.userId.equals(post.author.userId)
                    && ownPostEditable) {
                postHolder.editPostButton.setVisibility(View.VISIBLE);
                postHolder.editPostButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onEditPostClick(v, post, postHolder.getAdapterPosition(), postHolder.getHashTags());
                        }
                    }
                });
            } else {
                postHolder.editPostButton.setVisibility(View.GONE);
            }

            // Post rows always hide their ad slot.
            postHolder.adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the Lottie view and stops its animation; the null check covers layouts without that
     * view.
     */
    private void cancelLoader(LottieAnimationView loadingAnimation) {
        if (loadingAnimation != null) {
            loadingAnimation.setVisibility(View.GONE);
            loadingAnimation.cancelAnimation();
        }
    }

    /**
     * Fills the NativeAd row's text views, rebuilds its AdChoices view and registers the views for
     * clicks. registerViewForInteraction runs on every bind of the ad, which is why the earlier
     * registration is removed first.
     */
    private void bindFacebookAd(FacebookAdHolder facebookHolder, NativeAd nativeAd) {
        // Unregister last ad
        nativeAd.unregisterView();

        facebookHolder.titleText.setText(nativeAd.getAdvertiserName());
        // The body view may be missing from the layout.
        if (facebookHolder.bodyText != null) {
            facebookHolder.bodyText.setText(nativeAd.getAdBodyText());
        }
        facebookHolder.socialContextText.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the space of the button when the ad has no call to
        // action.
        facebookHolder.callToActionButton.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        facebookHolder.callToActionButton.setText(nativeAd.getAdCallToAction());
        facebookHolder.sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Add adChoices icon, replacing the one of the ad a recycled holder showed before
        AdOptionsView adChoicesView = new AdOptionsView(facebookHolder.itemView.getContext(), nativeAd, facebookHolder.nativeAdContainer);
        facebookHolder.adChoicesContainer.setVisibility(View.VISIBLE);
        facebookHolder.adChoicesContainer.removeAllViews();
        facebookHolder.adChoicesContainer.addView(adChoicesView, 0);

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(facebookHolder.titleText);
        clickableViews.add(facebookHolder.callToActionButton);
        // The whole item view is registered, with only the title and the call-to-action button as
        // clickable views.
        nativeAd.registerViewForInteraction(
                facebookHolder.itemView,
                facebookHolder.mediaView,
                facebookHolder.iconView,
                clickableViews);
    }

    /**
     * Writes each asset into the views registered in the holder constructor, then calls
     * setNativeAd last, after every asset view has been filled.
     */
    private void bindAdmobAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView, AdmobUnifiedAdHolder holder) {
        // Bind data from the ad to the view.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        com.google.android.gms.ads.formats.NativeAd.Image iconImage = nativeAd.getIcon();
        // A missing icon is made INVISIBLE, so its space is kept.
        if (iconImage == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(iconImage.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Price and store, traced: when both are null, the dot, price and store are made
        // INVISIBLE; when both are set, all three show; when only one is set, that one shows and
        // the dot and the other are made GONE.
        if (nativeAd.getPrice() == null && nativeAd.getStore() == null) {
            holder.dotText.setVisibility(View.INVISIBLE);
            adView.getPriceView().setVisibility(View.INVISIBLE);
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            if (nativeAd.getPrice() != null && nativeAd.getStore() != null) {
                holder.dotText.setVisibility(View.VISIBLE);
            } else {
                holder.dotText.setVisibility(View.GONE);
            }
            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.GONE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }
            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.GONE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }
        }

        // With no rating, the stars are made GONE; otherwise the Double rating is set as a float.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Connects the ad to the view once its assets are in place.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Creates the holder for a row number; any number not listed, including 1, gets a post row.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_bottom, parent, false);
            viewHolder = new ProgressHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_ads, parent, false);
            viewHolder = new FacebookAdHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_ads_admob_unified, parent, false);
            viewHolder = new AdmobUnifiedAdHolder(view);
        } else if (viewType == 5 || viewType == 6) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_ads_rectangle, parent, false);
            // Type 6 shares the rectangle layout and holder with type 5.
            viewHolder = new AdRectangleHolder(view);
        } else if (viewType == 9) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_ads_startapp, parent, false);
            viewHolder = new StartAppAdHolder(view);
        } else if (viewType == 8) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_hash_tag_text, parent, false);
            // Types 7 and 8 inflate the same layout, whose root both holders cast to RecyclerView.
            viewHolder = new HashTagGridHolder(view);
        } else if (viewType == 7) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_hash_tag_text, parent, false);
            viewHolder = new HashTagTextHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social, parent, false);
            // The listener current at creation goes into this holder's hashtag highlighter.
            viewHolder = new PostViewHolder(view, listener);
        }
        return viewHolder;
    }

    /**
     * Replaces the list reference without notifying; the caller must notify the adapter for
     * visible rows to change.
     */
    public void setItems(List<Object> items) {
        this.items = items;
    }

    /**
     * Read on bind, so visible rows change only after they are rebound.
     */
    public void setHahaMode(boolean hahaMode) {
        this.hahaMode = hahaMode;
    }

    public void setAlternateColors(boolean alternateColors) {
        this.alternateColors = alternateColors;
    }

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    public void setOwnPostEditable(boolean ownPostEditable) {
        this.ownPostEditable = ownPostEditable;
    }

    /**
     * Callbacks for post-row actions. Most of them pass getAdapterPosition at tap time; onNoAuthor
     * gets the bind-time position instead.
     */
    public interface PostActionListener {
        void onFollowClick(Post post, int position);

        void onCommentClick(Post post, int position);

        void onLikeClick(Post post, int position);

        void onLikeTotalClick(Post post, int position);

        /**
         * Fired when a hashtag in a post caption is tapped.
         */
        void onHashTagClick(String hashTag);

        void onAuthorClick(Post post, int position);

        /**
         * Fired while a post is bound, not by a tap.
         */
        void onNoAuthor(Post post, int position);

        void onPostClick(Post post, int position);

        /**
         * tags come from the caption highlighter of the tapped row.
         */
        void onNotFunnyClick(List<String> tags, Post post, int position);

        void onEditPostClick(View v, Post post, int position, List<String> tags);

        /**
         * Fired when a tag is tapped in a tag-text strip row (type 7).
         */
        void onTagClick(String tag);
    }

    /**
     * Looks up each post-row view once. selectedImage and loadingAnimation are null-checked where
     * they are used, so the layout may leave them out.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder {
        private ImageView previewImage;
        private TextView titleText;
        private TextView captionText;
        private TextView dateTimeText;
        private RelativeLayout likeButton;
        private RelativeLayout commentButton;
        private TextView likeTotalText;
        private TextView commentText;
        private Button followButton;
        private ImageView avatarImage;
        private ImageView likeTotalIcon;
        private TextView likeLabelText;
        private ImageView likeIcon;
        private HashTagHighlighter hashTagHighlighter;
        private TextView dotText;
        private ImageButton editPostButton;
        private ImageView selectedImage;
        private ImageView gifLoadingImage;
        private LottieAnimationView loadingAnimation;
        private RelativeLayout notFunnyButton;
        private ImageView notFunnyIcon;
        private LinearLayout notFunnyTotalLayout;
        private TextView notFunnyTotalText;
        private LinearLayout adLayout;

        public PostViewHolder(@NonNull View itemView, PostActionListener listener) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.imv_item_social_preview);
            titleText = itemView.findViewById(R.id.txt_item_social_title);
            captionText = itemView.findViewById(R.id.txt_item_social_caption);
            dateTimeText = itemView.findViewById(R.id.txt_social_date_time);
            likeButton = itemView.findViewById(R.id.btn_item_social_like);
            commentButton = itemView.findViewById(R.id.btn_item_social_comment);
            likeTotalText = itemView.findViewById(R.id.txt_item_social_like_total);
            commentText = itemView.findViewById(R.id.txt_item_social_comment);
            followButton = itemView.findViewById(R.id.btn_item_social_follow);
            avatarImage = itemView.findViewById(R.id.imv_social_avatar);
            likeTotalIcon = itemView.findViewById(R.id.imv_item_social_like_total);
            likeLabelText = itemView.findViewById(R.id.txt_item_social_like_btn);
            likeIcon = itemView.findViewById(R.id.imv_item_social_like_btn);
            dotText = itemView.findViewById(R.id.txt_item_social_dot);
            editPostButton = itemView.findViewById(R.id.imv_item_social_edit_post);
            selectedImage = itemView.findViewById(R.id.imv_item_selected);
            Switch hideSwitch = itemView.findViewById(R.id.swc_item_social_hide);
            gifLoadingImage = itemView.findViewById(R.id.imv_item_social_gif_loading);
            loadingAnimation = itemView.findViewById(R.id.lav_item_social_loading);
            notFunnyButton = itemView.findViewById(R.id.btn_item_social_not_funny);
            notFunnyIcon = itemView.findViewById(R.id.imv_item_social_not_funny);
            notFunnyTotalLayout = itemView.findViewById(R.id.ll_item_social_not_funny_total);
            notFunnyTotalText = itemView.findViewById(R.id.txt_item_social_not_funny_total);
            adLayout = itemView.findViewById(R.id.ll_item_social_ad);
            Button addMoreLikeButton = itemView.findViewById(R.id.btn_item_social_add_more_like);
            Switch hideCategorySwitch = itemView.findViewById(R.id.swc_item_social_hide_category);
            LinearLayout hideCategoryLayout = itemView.findViewById(R.id.ll_item_social_hide_category);

            // The highlighter colours caption hashtags and forwards taps on them through the
            // listener given to this constructor.
            hashTagHighlighter = HashTagHighlighter.HashTagHighlighterFactory.create(ContextCompat.getColor(itemView.getContext(), R.color.hash_tag_highlight), new HashTagHighlighter.OnHashTagClickListener() {
                @Override
                public void onHashTagClick(String hashTag) {
                    if (listener != null) {
                        listener.onHashTagClick(hashTag);
                    }
                }
            });
            hashTagHighlighter.attach(captionText);
        }

        /**
         * Returns whatever the highlighter attached to the caption view reports.
         */
        private List<String> getHashTags() {
            return hashTagHighlighter.getHashTags();
        }
    }

    /**
     * Holds the container that an AdView entry is moved into on bind.
     */
    public static class AdRectangleHolder extends RecyclerView.ViewHolder {
        LinearLayout adLayout;

        public AdRectangleHolder(@NonNull View itemView) {
            super(itemView);
            adLayout = itemView.findViewById(R.id.ll_item_social_ad_rectangle);
        }
    }

    /**
     * Views of the NativeAd row; bodyText is null-checked when bound.
     */
    public static class FacebookAdHolder extends RecyclerView.ViewHolder {
        NativeAdLayout nativeAdContainer;
        LinearLayout adChoicesContainer;
        ImageView iconView;
        TextView titleText;
        com.facebook.ads.MediaView mediaView;
        TextView socialContextText;
        TextView bodyText;
        TextView sponsoredLabel;
        Button callToActionButton;

        public FacebookAdHolder(@NonNull View itemView) {
            super(itemView);
            nativeAdContainer = itemView.findViewById(R.id.native_ad_container);
            adChoicesContainer = itemView.findViewById(R.id.ad_choices_container);
            iconView = itemView.findViewById(R.id.native_ad_icon);
            titleText = itemView.findViewById(R.id.native_ad_title);
            mediaView = itemView.findViewById(R.id.native_ad_media);
            socialContextText = itemView.findViewById(R.id.native_ad_social_context);
            bodyText = itemView.findViewById(R.id.native_ad_body);
            sponsoredLabel = itemView.findViewById(R.id.native_ad_sponsored_label);
            callToActionButton = itemView.findViewById(R.id.native_ad_call_to_action);
        }
    }

    /**
     * Registers each asset view with the UnifiedNativeAdView once, so bindAdmobAd reaches them
     * through its getters.
     */
    public static class AdmobUnifiedAdHolder extends RecyclerView.ViewHolder {
        private UnifiedNativeAdView adView;
        private TextView dotText;

        public AdmobUnifiedAdHolder(@NonNull View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.ad_view);
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);
            // When the MediaView adds an ImageView child, that child's height is set to
            // R.dimen.max_height_media_view_admob and it is center-cropped, which caps the height
            // of image media.
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ImageView imageChild = (ImageView) child;
                        imageChild.getLayoutParams().height = (int) parent.getContext().getResources().getDimension(R.dimen.max_height_media_view_admob);
                        imageChild.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageChild.requestLayout();
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
            // The dot lies outside the UnifiedNativeAdView, so it is looked up from the item view.
            dotText = itemView.findViewById(R.id.txt_item_social_ad_dot);
        }

        public UnifiedNativeAdView getAdView() {
            return adView;
        }
    }

    /**
     * Changes getItemCount at once without notifying the RecyclerView.
     */
    public void setHasBottomLoader(boolean hasBottomLoader) {
        this.hasBottomLoader = hasBottomLoader;
    }

    /**
     * Inflated for row type 9; only the container is kept in a field.
     */
    public static class StartAppAdHolder extends RecyclerView.ViewHolder {
        private LinearLayout adContainer;

        public StartAppAdHolder(@NonNull View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.ad_view);
            ImageView appIcon = adContainer.findViewById(R.id.ad_app_icon);
            TextView headline = adContainer.findViewById(R.id.ad_headline);
            TextView body = adContainer.findViewById(R.id.ad_body);
            ImageView media = adContainer.findViewById(R.id.ad_media);
            Button callToAction = adContainer.findViewById(R.id.ad_call_to_action);
        }
    }

    /**
     * The item view itself is a horizontal RecyclerView. Its HashTagAdapter is created once and
     * refilled on each bind.
     */
    public static class HashTagTextHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        HashTagAdapter adapter;

        public HashTagTextHolder(@NonNull View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView;
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
            adapter = new HashTagAdapter(R.layout.item_feed_hash_tag_text);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * A horizontal LinearLayoutManager is used, with ListSpacingDecoration set to one span.
     */
    public static class HashTagGridHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        CategoryAdapter adapter;

        public HashTagGridHolder(@NonNull View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView;
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
            adapter = new CategoryAdapter(itemView.getContext());
            recyclerView.setAdapter(adapter);

            // The decoration is told one span, matching the single row of the horizontal list.
            int spanCount = 1;
            int spacing = (int) itemView.getContext().getResources().getDimension(R.dimen.sticker_gllery_grid_item_layout_padding);
            recyclerView.addItemDecoration(new ListSpacingDecoration(spacing, spanCount));
        }
    }

    public static class ProgressHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        public ProgressHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.pgb_item_social_bottom);
        }
    }

    /**
     * Stops a playing GIF on a post row and brings back the play mark. It acts only if isLoadedGif
     * is set, the holder is a PostViewHolder and the image is a running GifDrawable; otherwise it
     * does nothing.
     */
    public void pauseGif(Post post, RecyclerView.ViewHolder selectedHolder) {
        if (post.isIsLoadedGif() && selectedHolder != null && selectedHolder instanceof PostViewHolder) {
            PostViewHolder postHolder = (PostViewHolder) selectedHolder;
            Drawable drawable = postHolder.previewImage.getDrawable();
            if (drawable != null && drawable instanceof GifDrawable) {
                GifDrawable gifDrawable = (GifDrawable) drawable;
                if (gifDrawable.isRunning()) {
                    gifDrawable.stop();
                    postHolder.gifLoadingImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Tap handling for GIF posts. If the GIF is not loaded yet, it is marked loaded, the Lottie
     * loader is shown and Glide loads it into previewImage. If it is loaded, a running GIF is
     * stopped only when showLoader is true, and a stopped one is restarted. A drawable that is not
     * a GifDrawable, such as the Picasso still while Glide is loading, leaves the tap
     * with no effect.
     */
    private void toggleGif(Post post, PostViewHolder holder, boolean showLoader) {
        // With isLoadedGif set, a null drawable means the view shows nothing, so the GIF is loaded
        // again, this time with a placeholder colour.
        if (post.isIsLoadedGif()) {
            Drawable drawable = holder.previewImage.getDrawable();
            if (drawable == null) {
                post.setIsLoadedGif(true);
                holder.gifLoadingImage.setVisibility(View.GONE);
                showLoader(holder.loadingAnimation);
                Glide.with(context).asGif().load(post.imagePath).apply(new RequestOptions()
                        .placeholder(R.color.place_holder_even)
                        .error(R.color.place_holder_even))
                        .listener(new RequestListener<GifDrawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                // A failed load clears isLoadedGif, so the next tap starts a new
                                // load, and it restores the play mark. Returning false lets Glide
                                // show the error colour.
                                cancelLoader(holder.loadingAnimation);
                                post.setIsLoadedGif(false);
                                holder.gifLoadingImage.setVisibility(View.VISIBLE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false lets Glide put the GIF into previewImage and
                                // start it.
                                cancelLoader(holder.loadingAnimation);
                                return false;
                            }
                        }).into(holder.previewImage);
            } else {
                if (drawable instanceof GifDrawable) {
                    GifDrawable animatedGifDrawable = (GifDrawable) drawable;
                    if (animatedGifDrawable.isRunning()) {
                        // With showLoader false, a running GIF keeps playing; the one call in this
                        // adapter passes true.
                        if (showLoader) {
                            animatedGifDrawable.stop();
                            hideLoader(holder.loadingAnimation);
                            holder.gifLoadingImage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        animatedGifDrawable.start();
                        hideLoader(holder.loadingAnimation);
                        holder.gifLoadingImage.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // First tap after a bind. The flag is set before the load, so a second tap during the
            // load takes the loaded branch, where a drawable that is not a GifDrawable is ignored.
            post.setIsLoadedGif(true);
            showLoader(holder.loadingAnimation);
            holder.gifLoadingImage.setVisibility(View.GONE);
            // This request sets only an error colour, unlike the reload in the null-drawable
            // branch.
            Glide.with(context).asGif().load(post.imagePath).apply(new RequestOptions()
                    .error(R.color.place_holder_even))
                    .listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            cancelLoader(holder.loadingAnimation);
                            post.setIsLoadedGif(false);
                            holder.gifLoadingImage.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            cancelLoader(holder.loadingAnimation);
                            return false;
                        }
                    }).into(holder.previewImage);
        }

    }

    /**
     * Loads the Lottie asset loading.json, loops it and shows the view; null-safe like
     * cancelLoader.
     */
    private void showLoader(LottieAnimationView loadingAnimation) {
        if (loadingAnimation != null) {
            loadingAnimation.setAnimation("loading.json");
            loadingAnimation.loop(true);
            loadingAnimation.playAnimation();
            loadingAnimation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only hides the view; the animation is not cancelled, unlike in cancelLoader.
     */
    private void hideLoader(LottieAnimationView loader) {
        if (loader != null) {
            loader.setVisibility(View.GONE);
        }
    }
}
