/*
 * Shows a list of image items in a full-screen swipe pager and handles the share, delete and back
 * actions for them. The host should call setItems, setInitialPosition, setShareId and
 * setCloseListener before the view is created, because onCreateView hands the list and start
 * position straight to the adapter. The adapter reports share and delete taps to the inner
 * FullscreenActionListener, which indexes the same list object by the adapter's positions. A
 * confirmed delete removes the item from that list and then refreshes the pager. Closing goes
 * through dismissPreview, which gives way to an open post or register screen before removing this
 * fragment.
 */
package app.stickers.ui;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.adapters.FullscreenGalleryAdapter;
import analytics.Analytics;
import media.ImageItem;
import app.profile.CreatePostFragment;
import app.profile.SocialRegisterFragment;
import app.ui.FragmentNavigator;
import util.AppUtils;
import app.util.UriUtils;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.model.User;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Fullscreen preview for a collection's images.
 */
public class FullscreenPreviewFragment extends Fragment {

    /**
     * The same list object is given to the adapter and indexed by the share and delete handlers,
     * so a position reported by the adapter is used directly as an index here.
     */
    private ArrayList<ImageItem> items;
    private int initialPosition;
    private FullscreenCloseListener closeListener;
    private FullscreenGalleryAdapter adapter;
    /**
     * Captured in onCreateView; the post, analytics and delete paths use this reference.
     */
    private FragmentActivity activity;

    public interface FullscreenCloseListener {
        void onPreviewClosed();
    }

    public static FullscreenPreviewFragment newInstance() {
        return new FullscreenPreviewFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fullscreen_preview, container, false);
        activity = getActivity();

        // One builder serves every delete confirmation: its message and cancel button are set once
        // here, and onDelete sets the delete button again on each tap so that the tapped position
        // is captured.
        builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.delete_image_message);
        builder.setNegativeButton(R.string.collage_lib_header_cancel, deleteDialogCancelListener);

        final ViewPager pager = view.findViewById(R.id.vpg_fullscreen_img);
        ImageButton btnBack = view.findViewById(R.id.imb_fullscreen_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPreview();
            }
        });

        adapter = new FullscreenGalleryAdapter(getActivity(), items);
        adapter.setActionListener(new FullscreenActionListener());
        pager.setAdapter(adapter);
        // Must follow setAdapter, as the pager can only move to a page its adapter provides;
        // initialPosition is 0 when never set.
        pager.setCurrentItem(initialPosition);

        ImageButton btnPostFeed = view.findViewById(R.id.imb_fullscreen_post_feed);
        // The post button starts hidden; its listener acts on whichever page is current at tap
        // time.
        btnPostFeed.setVisibility(View.GONE);
        btnPostFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is read at tap time, so the post uses the image on screen, not the one
                // first opened.
                ImageItem item = adapter.getItem(pager.getCurrentItem());
                if (item != null && item.getUri() != null) {
                    // shareId fills both id arguments; once a post is made, a MainActivity host
                    // applies its pending profile update, and any other host is left alone.
                    AppUtils.showCreatePost(activity, item.getUri(), shareId, shareId, null, "PostInFullScreen", new CreatePostFragment.OnPostCreatedListener() {
                        @Override
                        public void onPostCreated(User user) {
                            if (activity != null && activity instanceof MainActivity) {
                                ((MainActivity) activity).applyPendingProfileUpdate();
                            }
                        }
                    });
                    Analytics.logEvent(activity, "Collection-ShareSocial");
                }
            }
        });

        return view;
    }

    /**
     * Closes a visible post or register screen first.
     * Otherwise removes this preview and notifies the close listener.
     */
    public void dismissPreview() {
        // The post screen is checked before the register screen, so when both are visible only the
        // post screen's discard confirmation runs, and the preview stays open.
        SocialRegisterFragment regFrag = FragmentNavigator.findRegisterFragment(activity);
        CreatePostFragment postFrag = FragmentNavigator.findPostFragment(activity);
        if (postFrag != null && postFrag.isVisible()) {
            postFrag.confirmDiscard();
            return;
        }
        if (regFrag != null && regFrag.isVisible()) {
            regFrag.onBackPressed();
            return;
        }
        // Reached only when neither overlay is visible; commit schedules the removal, so the
        // listener below can run before the fragment is actually gone.
        getActivity().getSupportFragmentManager().beginTransaction()
                .remove(this)
                .commit();
        if (closeListener != null) {
            closeListener.onPreviewClosed();
        }
    }

    public void setCloseListener(FullscreenCloseListener listener) {
        this.closeListener = listener;
    }

    public void setShareId(int shareId) {
        this.shareId = shareId;
    }

    /**
     * Used for both id arguments when a post is created; 0 unless setShareId is called.
     */
    private int shareId;

    public void setItems(ArrayList<ImageItem> items) {
        this.items = items;
    }

    public void setInitialPosition(int initialPosition) {
        this.initialPosition = initialPosition;
    }

    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    class FullscreenActionListener implements FullscreenGalleryAdapter.OnGalleryActionListener {

        @Override
        public void onShare(View view, int position) {
            // A position outside the current list makes the tap do nothing.
            if (position < 0 || position >= items.size()) return;
            ImageItem item = items.get(position);
            try {
                Analytics.logEvent(activity, "Collection-Share");
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.setType("image/jpeg");
                // Without a URI nothing is started; any exception while building or launching the
                // chooser ends in the toast below.
                if (item.getUri() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(item.getUri()));
                    startActivity(Intent.createChooser(shareIntent, "Share"));
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), getString(R.string.no_share_intent), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onDelete(View view, int position) {
            // The lambda captures this tap's position and replaces the button set by an earlier
            // tap, so the dialog deletes the item that opened it.
            builder.setPositiveButton(R.string.collage_lib_context_button_delete, (dialog, which) -> deleteItem(position, dialog, which));
            dialog = builder.create();
            dialog.show();
        }

        private void deleteItem(int position, DialogInterface dialog, int which) {
            if (position >= 0 && position < items.size()) {
                try {
                    ImageItem item = items.get(position);
                    // The item's URI string is resolved to a file path, and that path is then used
                    // to find the media store row.
                    String imagePath = UriUtils.getPath(activity, Uri.parse(item.getUri()));
                    File file = new File(imagePath);
                    deleteMediaFile(activity.getContentResolver(), file);
                    // The item is removed from the list and the pager refreshed only when the
                    // lookup and delete did not throw. Any exception leaves the list as it was,
                    // and the user is told.
                    items.remove(position);
                    adapter.notifyDataSetChanged();
                } catch (Exception ignore) {
                    Toast.makeText(activity, getString(R.string.exception_unexpected), Toast.LENGTH_SHORT).show();
                }
            }
            // Logged for every confirmed delete, including out-of-range positions and failed
            // deletes.
            Analytics.logEvent(activity, "Collection-Delete");
        }
    }

    /**
     * Adds nothing beyond the dialog closing when cancel is pressed.
     */
    private DialogInterface.OnClickListener deleteDialogCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) { }
    };

    /**
     * Removes the media store row whose _data column equals the file's path. The canonical path is
     * tried first; if no row matched and the absolute path differs, the absolute path is tried
     * once. For example, with canonical /a/x.jpg and absolute /b/x.jpg, where /b is a link to /a,
     * a row stored under /b/x.jpg is still found.
     */
    private void deleteMediaFile(ContentResolver resolver, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            // If the path cannot be resolved, the absolute path is used, so the two paths are
            // equal and the second delete below is skipped.
            canonicalPath = file.getAbsolutePath();
        }
        Uri filesUri = MediaStore.Files.getContentUri("external");
        int deletedRows = resolver.delete(filesUri, "_data=?", new String[]{canonicalPath});
        if (deletedRows == 0) {
            String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                resolver.delete(filesUri, "_data=?", new String[]{absolutePath});
            }
        }
    }
}
