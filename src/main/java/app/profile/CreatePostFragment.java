/*
 * Lets the signed-in user publish an image or GIF file as a post, with text and hashtags.
 * onCreateView reads the file path, analytics event and prefilled message from the arguments, then
 * shows the preview, the avatar, a category strip and that category's hashtag strip, all taken
 * from UserSession. Tapping a category swaps the hashtag strip, tapping a hashtag appends it to
 * the text, and the share button hands the file, text and highlighted tags to PostRepository.
 * While the upload runs, the posting flag makes back do nothing; on success the post is stored in
 * UserSession.pendingPost, the fragment is removed and the listener is notified.
 */
package app.profile;

import session.UserSession;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.post.FileUtils;
import app.post.LoadingOverlay;
import app.post.PostRepository;
import app.post.SocialUtils;
import app.social.list.CategoryAdapter;
import app.social.list.HashTagAdapter;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import decoration.ListSpacingDecoration;
import util.AlertDialogs;
import util.AppUtils;
import hashtag.HashTagHighlighter;
import analytics.Analytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreatePostFragment extends Fragment implements HashTagAdapter.HashTagSelectListener, CategoryAdapter.CategorySelectListener {

    /**
     * Receives the session user once a post is published; it may stay null, in which case success
     * only removes the fragment.
     */
    private OnPostCreatedListener listener;
    private LoadingOverlay loadingOverlay;
    /**
     * Captured in onCreateView and used by later callbacks and by dismissSelf, so none of those
     * may run before the view is created.
     */
    private FragmentActivity activity;
    private CategoryAdapter categoryAdapter;
    private HashTagAdapter hashTagAdapter;
    private HashTagHighlighter hashTagHighlighter;
    private TextView contentView;
    private ScrollView scrollContainer;
    /**
     * True from the moment publishPost is called until either callback runs; confirmDiscard checks
     * it.
     */
    private boolean posting;

    /**
     * Maps a category name to its index in the full config list by linear search, returning -1
     * when the config or its list is null or no name matches. The lookup is needed because the
     * category strip holds only a filtered subset, so adapter positions do not line up with config
     * indices.
     */
    private int indexOfCategory(final String categoryName) {
        if (UserSession.config != null && UserSession.config.hashTagCategory != null) {
            for (int j = 0; j < UserSession.config.hashTagCategory.size(); j++) {
                if (UserSession.config.hashTagCategory.get(j).name.equals(categoryName)) {
                    return j;
                }
            }
        }
        return -1;
    }

    private void submitPost(final File file, final boolean isGif, String eventLog, String message, View v) {
        // An invalid file makes the whole method do nothing here: no overlay, no upload and no
        // analytics.
        if (AppUtils.isValidPostFile(file, activity, isGif)) {
            loadingOverlay.show();
            AppUtils.hideKeyboard(activity);
            final String content = contentView.getText().toString();
            // Tags come from what the highlighter found in the text, so a tag the user deleted
            // from the text is not sent.
            final List<String> hashTagNames = SocialUtils.normalizeTags(hashTagHighlighter.getHashTags());
            posting = true;
            PostRepository.publishPost(file, UserSession.session, content, hashTagNames, isGif, new PostRepository.PostPublishCallback() {
                @Override
                public void onError() {
                    posting = false;
                    // The request may finish after the fragment is detached, so UI work is skipped
                    // in that case, but posting is still cleared.
                    if (getActivity() != null && isAdded()) {
                        Toast.makeText(activity, getString(R.string.connect_internet_problem), Toast.LENGTH_LONG).show();
                        loadingOverlay.hide();
                    }
                }

                @Override
                public void onSuccess(Post post) {
                    posting = false;
                    // Stored before the fragment is removed, so other screens can read the new
                    // post from the session.
                    UserSession.pendingPost = post;
                    // getString throws IllegalStateException once the fragment is no longer
                    // attached, and the toast is outside the isAdded check, so the catch lets the
                    // callback go on to dismissSelf and the listener.
                    try {
                        if (getActivity() != null && isAdded()) {
                            loadingOverlay.hide();
                        }
                        Toast.makeText(activity, getString(R.string.post_feed_success), Toast.LENGTH_LONG).show();
                    } catch (IllegalStateException ignored) {
                    }
                    dismissSelf();
                    if (listener != null) {
                        listener.onPostCreated(UserSession.session);
                    }
                }
            });
            // Analytics runs right after the upload starts rather than after it succeeds, so a
            // failed post is still logged.
            if (!TextUtils.isEmpty(eventLog)) {
                Analytics.logEvent(activity, "PostSocial", eventLog);
            }
            if (!TextUtils.isEmpty(message)) {
                // Checks the prefill argument passed to newInstance, not the text as the user
                // edited it; only an exact match of either tag sets the flags.
                if (message.equals("#troll") || message.equals("#meme")) {
                    Analytics.setUserFlags(activity, false, false, true);
                }
            }
        }
    }


    /**
     * These keys must match the ones read back when the view is created. message also prefills
     * the post text.
     */
    public static CreatePostFragment newInstance(String imagePath, String eventLog, String message) {
        Bundle args = new Bundle();
        args.putString("PostImagePath", imagePath);
        args.putString("PostLogEvent", eventLog);
        args.putString("PostMessage", message);
        CreatePostFragment fragment = new CreatePostFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Commits a removal through the activity's support FragmentManager; commit throws if it is
     * called after the activity's state was saved.
     */
    private void dismissSelf() {
        activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Replaces the hashtag strip with the tags of the given config category. The index is not
     * range-checked, so it must come from indexOfCategory or setupCategoryList. Nothing happens
     * when the strip was never built.
     */
    private void selectHashTags(final int indexCategory) {
        if (UserSession.config != null && UserSession.config.hashTagCategory != null && hashTagAdapter != null) {
            hashTagAdapter.setItems(UserSession.config.hashTagCategory.get(indexCategory).hashTagList);
            hashTagAdapter.notifyDataSetChanged();
        }
    }

    private void loadAvatar(final View view) {
        final ImageView avatarView = view.findViewById(R.id.civ_create_post_avatar);
        // UserSession.session is dereferenced here, so this screen requires a signed-in session.
        final RequestCreator requestCreator = Picasso.get().load(UserSession.session.avatarUrl);
        // The same drawable is used while loading and on failure, so a bad URL shows the default
        // avatar.
        requestCreator.placeholder(R.drawable.ic_avatar_user_2).error(R.drawable.ic_avatar_user_2);
        requestCreator.noFade();
        requestCreator.into(avatarView);
    }

    /**
     * Builds the horizontal category strip and returns the config index of the first selected
     * category. It returns -1 when there is none, and the strip is then hidden.
     */
    private int setupCategoryList(final View view) {
        final RecyclerView rcvCategory = view.findViewById(R.id.rcv_create_post_category_list);
        int indexCategorySelected = -1;
        if (UserSession.config != null && UserSession.config.hashTagCategory.size() > 0) {
            // This is a shallow copy, so setSelected below changes the category objects shared
            // with UserSession.config.
            final List<HashTagCategory> cloneHashTagCategory = new ArrayList<>(UserSession.config.hashTagCategory);
            final List<HashTagCategory> newCategories = new ArrayList<>();
            for (int j = 0; j < cloneHashTagCategory.size(); j++) {
                // Type 0 categories are left out of the strip. Example: types [0, 2, 1] give a
                // strip of the last two and mark the one at config index 1 selected. The method
                // returns 1, although that category's adapter position is 0.
                if (cloneHashTagCategory.get(j).type != 0) {
                    newCategories.add(cloneHashTagCategory.get(j));
                    if (indexCategorySelected == -1) {
                        cloneHashTagCategory.get(j).setSelected(true);
                        indexCategorySelected = j;
                    } else {
                        cloneHashTagCategory.get(j).setSelected(false);
                    }
                }
            }
            rcvCategory.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            categoryAdapter = new CategoryAdapter(activity);
            categoryAdapter.setCategories(newCategories);
            categoryAdapter.setListener(this);
            rcvCategory.setAdapter(categoryAdapter);
            int spacing = (int) getResources().getDimension(R.dimen.sticker_gllery_grid_item_layout_padding);
            rcvCategory.addItemDecoration(new ListSpacingDecoration(spacing, 1));

        } else {
            rcvCategory.setVisibility(View.GONE);
        }
        return indexCategorySelected;
    }


    /**
     * Shows the tags of the category chosen by setupCategoryList, indexed into the full config
     * list. With no selection (-1) the strip is hidden and hashTagAdapter stays null.
     */
    private void setupHashTagList(final View view, final int indexCategorySelected) {
        final RecyclerView rcvHashTag = view.findViewById(R.id.rcv_create_post_hash_tag_list);
        if (UserSession.config != null && UserSession.config.hashTagCategory.size() > 0 && indexCategorySelected >= 0) {
            rcvHashTag.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            hashTagAdapter = new HashTagAdapter(R.layout.item_feed_hash_tag_text);
            hashTagAdapter.setItems(UserSession.config.hashTagCategory.get(indexCategorySelected).hashTagList);
            hashTagAdapter.setListener(this);
            rcvHashTag.setAdapter(hashTagAdapter);
        } else {
            rcvHashTag.setVisibility(View.GONE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_social_dialog_post, container, false);
        activity = getActivity();
        final String imagePath = getArguments().getString("PostImagePath");
        final String eventLog = getArguments().getString("PostLogEvent");
        final String message = getArguments().getString("PostMessage");
        // A missing file only leaves the preview empty; the share button is still wired, and
        // submitPost decides whether the file can be posted.
        final File file = new File(imagePath);
        final ImageView previewView = view.findViewById(R.id.imv_post_social_preview);
        boolean isGif = FileUtils.isGifUrl(imagePath);
        if (file.exists()) {
            if (isGif) {
                com.bumptech.glide.Glide.with(this).asGif().load(Uri.fromFile(file)).into(previewView);
            } else {
                // Decodes the whole file at full size into memory.
                previewView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            }
        }
        loadAvatar(view);
        loadingOverlay = new LoadingOverlay();
        // Attached to the fragment's own root view, so the overlay covers only this screen.
        loadingOverlay.attach(activity, (ViewGroup) view, androidx.core.content.ContextCompat.getColor(activity, R.color.loading_background));
        view.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(activity);
                confirmDiscard();
            }
        });
        scrollContainer = view.findViewById(R.id.scv_create_post_container);
        final int indexCategorySelected = setupCategoryList(view);
        setupHashTagList(view, indexCategorySelected);
        final LinearLayout llHashTagPanel = view.findViewById(R.id.ll_create_post_hash_tag_panel);
        // Runs once, because the listener removes itself on its first call. It then pads the
        // bottom of the scroll container by the measured hashtag panel height plus the gradient
        // size. Below API 16 the older method name is the only one available.
        llHashTagPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    llHashTagPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    llHashTagPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                final int heightHashTagPanel = llHashTagPanel.getMeasuredHeight() + (int) getResources().getDimension(R.dimen.create_pos_gradient_hash_tag);
                scrollContainer.setPadding(0, 0, 0, heightHashTagPanel);
            }
        });
        contentView = view.findViewById(R.id.edt_post_dialog_content);
        // Hashtags in the text are read back from hashTagHighlighter when the post is submitted.
        hashTagHighlighter = HashTagHighlighter.HashTagHighlighterFactory.create(getResources().getColor(R.color.hash_tag_highlight), null);
        hashTagHighlighter.attach(contentView);
        // The prefill happens after the highlighter is attached, so any hashtags in the message
        // are picked up as well.
        if (!TextUtils.isEmpty(message)) {
            contentView.setText(message);
        }
        // The lambda captures the values derived from the arguments, so a post always uses the
        // file given to newInstance.
        view.findViewById(R.id.txt_create_post_share).setOnClickListener(v -> submitPost(file, isGif, eventLog, message, v));
        return view;
    }


    public void confirmDiscard() {
        // Back is ignored while an upload is running, so the fragment cannot be removed mid-post
        // from here.
        if (posting) {
            return;
        }
        // Only the positive button removes the fragment; the unsaved text is not kept.
        AlertDialogs.showConfirmDialog(activity,
                null,
                getString(R.string.discard_unsave_change),
                getString(R.string.discard),
                true,
                true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissSelf();
                    }
                }
        );
    }

    @Override
    public void onCategorySelected(HashTagCategory category, int position) {
        // position refers to the filtered strip, so the category is looked up by name. An unknown
        // name leaves the hashtags unchanged, but the strip still highlights the tapped item.
        final int indexCategory = indexOfCategory(category.name);
        if (indexCategory >= 0) {
            selectHashTags(indexCategory);
        }
        categoryAdapter.setSelectedPosition(position);
    }

    public interface OnPostCreatedListener {
        void onPostCreated(final User user);
    }

    public void setListener(OnPostCreatedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onHashTagSelected(String value) {
        if (contentView != null) {
            // The leading space separates the new tag from existing text; the attached highlighter
            // then treats it like typed text.
            contentView.append(" #" + value);
        }
    }


}
