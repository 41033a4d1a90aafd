/*
 * Shows a list of sticker or frame items in a swipe pager with arrow buttons and turns a tap on an
 * item into either a download or a selection. The host sets the list with setStickers before the
 * view is created, and passes the start page and the frame flag through the newInstance arguments.
 * Items of source type 1 are downloaded, behind a rewarded video when locked and the device is not
 * registered; items of any other type go to the host's StickerClickListener. A finished download
 * marks its item as type 2, relabels its page, tells the host and may show an interstitial.
 */
package app.stickers.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import ads.RewardResultCallback;
import ads.RewardedVideoCallback;

import app.adapters.ThumbnailPreviewAdapter;
import analytics.Analytics;
import app.download.StickerDownloader;
import app.post.AppPrefs;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.sticker.StickerClickListener;
import com.fennolor.art.studio.sticker.StickerItem;
import com.photo.frame.ads.AdBannerHelper;

import java.util.List;

/**
 * Preview thumbnail fragment for stickers and frames.
 */
public class PreviewThumbnailFragment extends Fragment {

    private ViewPager viewPager;
    private ThumbnailPreviewAdapter adapter;
    private StickerDownloader downloader;
    private StickerClickListener stickerCallback;
    /**
     * Stored when a rewarded video starts and read by the reward callback set in onCreateView;
     * these fields keep the last sticker for which a video started.
     */
    private StickerItem pendingSticker;
    private int pendingPosition;
    private List<StickerItem> stickers;
    private boolean isFrame;
    private FragmentActivity activity;

    public static PreviewThumbnailFragment newInstance(int position, boolean isFrame) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putBoolean("is_frame", isFrame);
        PreviewThumbnailFragment fragment = new PreviewThumbnailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    class ThumbnailActionListener implements ThumbnailPreviewAdapter.PreviewActionListener {
        @Override
        public void onStickerClick(View v, final StickerItem sticker, final int position) {
            // Type 1 takes the download path; a finished download sets the type to 2, so tapping
            // the same item again selects it instead.
            if (sticker.getSourceType() == 1) {
                if (sticker.isLocked() && !AppPrefs.isDeviceRegistered(activity)) {
                    // While the video plays, the sticker and position are stored; the download
                    // starts only when the reward callback reports a completed video.
                    AdBannerHelper.showRewardedVideo(activity, new RewardedVideoCallback() {
                        @Override
                        public void onAdStarted() {
                            pendingSticker = sticker;
                            pendingPosition = position;
                        }

                        @Override
                        public void onAdNotShown(boolean unavailable) {
                            // If no video can be shown, the download goes ahead without a reward
                            // and with an interstitial afterwards.
                            downloadSticker(sticker, position, true);
                        }
                    });
                } else {
                    downloadSticker(sticker, position, true);
                }
            } else {
                if (stickerCallback != null) {
                    stickerCallback.onStickerSelected(sticker, position);
                }
            }
        }

        @Override
        public void onCloseClick(View v) {
            dismiss();
        }
    }

    /**
     * showAd decides whether an interstitial follows a finished download on an unregistered
     * device; the reward path passes false, so no interstitial follows a watched video. The start
     * and failure callbacks do nothing.
     */
    private void downloadSticker(final StickerItem sticker, final int position, boolean showAd) {
        StickerDownloader.Callback callback = new StickerDownloader.Callback() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onCompleted(List<String> paths) {
                sticker.setSourceType(2);
                // The label changes only if the pager still holds a view tagged with this
                // position; otherwise no page view is relabelled.
                View view = viewPager.findViewWithTag("preview" + position);
                if (view != null) {
                    TextView txtUse = view.findViewById(R.id.txt_preview_download);
                    if (txtUse != null) {
                        txtUse.setText("USE");
                    }
                }
                if (stickerCallback != null) {
                    stickerCallback.onStickerDownloaded(position);
                }
                if (showAd && !AppPrefs.isDeviceRegistered(activity)) {
                    // The last argument is the registration flag, which is false here given the
                    // check just above.
                    AdBannerHelper.showInterstitial(activity, null, AppPrefs.isDeviceRegistered(activity));
                }
            }
        };

        // The two branches differ only in the last download flag and the analytics label; the
        // title fills two parameters in both.
        if (isFrame) {
            downloader.download(activity,
                    sticker.getUrl(),
                    sticker.getImageUrl(),
                    sticker.getTitle(),
                    sticker.getTitle(),
                    callback, true);
            Analytics.logEvent(activity, "ShopDownload", "Frame: " + sticker.getTitle());
        } else {
            downloader.download(activity,
                    sticker.getUrl(),
                    sticker.getImageUrl(),
                    sticker.getTitle(),
                    sticker.getTitle(),
                    callback, false);
            Analytics.logEvent(activity, "ShopDownload", "Sticker: " + sticker.getTitle());
        }
    }

    /**
     * Hides the arrow at each end of the list. With 5 pages, position 0 hides the left arrow and
     * position 4 hides the right one; with 1 page both are hidden. It reads the adapter's count,
     * so the adapter must exist before it runs.
     */
    private void updateArrowVisibility(int position, View leftArrow, View rightArrow) {
        if (position == 0) {
            leftArrow.setVisibility(View.INVISIBLE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
        }
        if (position == adapter.getCount() - 1) {
            rightArrow.setVisibility(View.INVISIBLE);
        } else {
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Left null when the host does not implement the interface; both places that call it
            // check for null first.
            stickerCallback = (StickerClickListener) context;
        } catch (ClassCastException e) {
            // The hosting activity does not implement operation callback
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_thumbnail, container, false);
        activity = getActivity();

        Bundle args = getArguments();
        int position = 0;
        if (args != null) {
            // Without arguments the pager starts at page 0.
            position = args.getInt("position");
        }
        downloader = new StickerDownloader(getActivity());
        // Unlike the position above, this reads the arguments with no null check, so it relies on
        // the fragment being created through newInstance.
        isFrame = getArguments().getBoolean("is_frame", false);
        adapter = new ThumbnailPreviewAdapter(getActivity(), stickers, isFrame);
        adapter.setActionListener(new ThumbnailActionListener());

        // Set each time the view is created; a completed video downloads the stored sticker with
        // no interstitial, and an incomplete one does nothing.
        AdBannerHelper.setRewardResultCallback(getActivity(), new RewardResultCallback() {
            @Override
            public void onResult(boolean isVideoCompleted) {
                if (isVideoCompleted && pendingSticker != null) {
                    downloadSticker(pendingSticker, pendingPosition, false);
                }
            }
        });

        View leftArrow = view.findViewById(R.id.imv_preview_arrow_left);
        // The arrow handlers read viewPager at click time, after it is assigned below, and stop at
        // the first and last page.
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            }
        });
        View rightArrow = view.findViewById(R.id.imv_preview_arrow_right);
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() < adapter.getCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });

        viewPager = view.findViewById(R.id.vpg_preview_img);
        viewPager.setAdapter(adapter);
        // Called directly for the start position, because that setCurrentItem happens before the
        // listener below is added and never reaches onPageSelected.
        viewPager.setCurrentItem(position);
        updateArrowVisibility(position, leftArrow, rightArrow);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                updateArrowVisibility(position, leftArrow, rightArrow);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Also reached from the close button on a page; removes this fragment from the activity's
     * fragment manager.
     */
    public void dismiss() {
        activity.getSupportFragmentManager()
                .beginTransaction()
                .remove(PreviewThumbnailFragment.this)
                .commit();
    }

    /**
     * Should be called before the view is created, as onCreateView passes this list to the
     * adapter.
     */
    public void setStickers(List<StickerItem> stickerItems) {
        this.stickers = stickerItems;
    }
}
