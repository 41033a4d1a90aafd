/*
 * Runs the app's home screen: ad slots, the sticker, frame and favorite strips, the tool buttons
 * and a four-tab bar for home, feed, leaderboard and profile. Each tool or strip item writes its
 * choice into the selection fields (selectedSticker, stickerPos, frameSticker, frameRes,
 * frameType, sourceTag), then calls requestPick, which shows an interstitial, then asks for
 * storage permission through StoragePermissionHelper, whose image pick returns to
 * onActivityResult. A result there reaches openFrameEditor, which copies the fields into the
 * editor intent and clears them, so each pick carries only its own choice. Catalog readiness in
 * LayoutConfig decides whether onCreate continues at once or waits for a broadcast, and loadAds
 * inflates the native slot only after both adsRequested and dataReady are true. Signed-in state is
 * read from the static UserSession, shared with the social fragments that FragmentNavigator places
 * in the tab containers.
 */
package com.fennolor.art.studio.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.profile.LeaderBoardFragment;
import app.profile.MakeMemeFragment;
import app.profile.NotificationFragment;
import app.profile.ProfileFragment;
import app.profile.SocialFeedFragment;
import app.profile.SocialRegisterFragment;

import app.post.AppPrefs;
import helper.LoginGate;
import app.post.TutorialHelper;
import app.post.UserRepository;

import session.UserSession;

import ads.AdSettings;
import ads.BannerCallback;

import callbacks.InitListener;

import app.ads.ProcessResponseReceiver;

import fragments.AdFragment;

import stickers.FavoriteItem;

import app.stickers.ui.BuyPremiumDialogFragment;
import app.stickers.ui.BuyPremiumFragment;
import app.stickers.ui.CollectionViewFragment;
import app.stickers.ui.PreviewThumbnailFragment;

import gallery.GalleryFragment;

import app.ui.FragmentNavigator;
import ui.ImageResizer;

import util.AlertDialogs;
import util.AppUtils;
import util.LayoutConfig;

import analytics.Analytics;

import app.adapters.StickerGridAdapter;

import decoration.ListSpacingDecoration;

import favorites.FavoriteDefaults;
import favorites.FavoritesHolder;

import files.FileProviderHelper;

import permissions.RationaleCallback;

import cas2.waterfall.photo.editor.R;

import com.airbnb.lottie.LottieAnimationView;
import com.fennolor.art.studio.social.model.Meme;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.fennolor.art.studio.sticker.StickerClickListener;
import com.fennolor.art.studio.sticker.StickerItem;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.ValueEventListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.photo.frame.ads.AdBannerHelper;

import catalog.StickerCatalog;
import cz.msebera.android.httpclient.Header;
import network.FileDownloader;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements StickerClickListener so that the preview fragment opened by openStickerDetail can
 * send its pick back through onStickerSelected.
 */
public class MainActivity extends AppCompatActivity implements StickerClickListener {

    /**
     * Created and registered only when the catalog status is 0 at startup; onDestroy unregisters
     * it only when this is non-null.
     */
    private ProcessResponseReceiver catalogReceiver;

    //----------------------- snackbar for notification
    private View rootView;
    /**
     * Set by either catalog path. Together with adsRequested it lets loadAds inflate the native ad
     * slot only after the catalog has settled.
     */
    private boolean dataReady;
    /**
     * Set before the network and catalog checks run, so the strips are built at most once and an
     * offline first call is not retried.
     */
    private boolean stickerListLoaded;
    /**
     * True only when AdSettings reports that ads are not disabled. Without it, the loadAds calls
     * made from the catalog paths do nothing.
     */
    private boolean adsRequested;
    /**
     * Analytics label for the current pick. openFrameEditor logs it when it is non-empty and then
     * nulls it. resetSelection leaves it unchanged, so callers set it after resetting.
     */
    private String sourceTag;
    /**
     * Remembered by openStickerDetail, so onStickerSelected knows whether an item picked in the
     * preview fills the frame fields or the sticker field.
     */
    private boolean frameMode;
    /**
     * Handle returned by UserRepository.addUserListener. Null means no listener is attached, which
     * addProfileListener checks before adding another.
     */
    private ValueEventListener profileListener;
    private LoginGate loginGate;
    /**
     * Built once in onCreate, and only when the root view exists. The profile listener shows it
     * when new unseen notifications arrive.
     */
    private Snackbar notificationSnackbar;
    /**
     * Set through markLeaderBoardPending. The next leaderboard tab tap that finds an existing
     * fragment refreshes its tabs and clears this flag.
     */
    private boolean leaderBoardPending;
    private android.os.Handler backHandler;
    /**
     * First back press with nothing else to close sets this, and a runnable clears it 2000 ms
     * later. A second press inside that window finishes the activity.
     */
    boolean backPressed = false;

    public MainActivity() {

    }

    /**
     * On a successful login it makes the feed fragment, if there is one, run its own back step.
     */
    private final SocialRegisterFragment.LoginListener postActionListener = new SocialRegisterFragment.LoginListener() {
        @Override
        public void onSuccess() {

            SocialFeedFragment feedFragment = FragmentNavigator.findFeedFragment(MainActivity.this);
            if (null != feedFragment) {
                feedFragment.onBackClicked();
            }

        }
        @Override
        public void onFailure() {

        }
    };

    /**
     * Sticker title or path sent to the editor as "selectedSticker". Null means no sticker, and
     * then stickerPos is not sent either.
     */
    private String selectedSticker;
    /**
     * -1 means no position. Favorites set it from FavoritesHolder.
     */
    private int stickerPos = -1;
    /**
     * Sent to the editor as "selectedFrameType". This class sets -1 on reset, -2 from the edit
     * button, -3 from the frames button or the launch intent, 0 for a default favorite frame and 2
     * for a pack frame.
     */
    private int frameType = -1;
    /**
     * Only the default-frame favorite branch sets it, to the tapped position. It is sent only
     * together with frameSticker.
     */
    private int frameRes = -1;
    /**
     * Pack frame title, or "_default_frame" for favorites. When non-null, the editor gets both
     * this and frameRes.
     */
    private String frameSticker;

    private void initLayout() {
        setContentView(R.layout.activity_main);
    }

    /**
     * The dialog can't be dismissed by back or outside touch. It closes only through its two
     * buttons, which call proceed or cancel on the callback.
     */
    private void showPermissionDialog(final RationaleCallback callback) {
        new AlertDialog.Builder(this)
                .setPositiveButton(R.string.positive_dialog_button, (dialog, which) -> onPositiveClick(callback, dialog, which))
                .setNegativeButton(R.string.negative_dialog_button, (dialog, which) -> onNegativeClick(callback, dialog, which))
                .setTitle(R.string.permission_education_title)
                .setCancelable(false)
                .setMessage(R.string.permission_education_message)
                .show();
    }

    private static void onPositiveClick(RationaleCallback callback, DialogInterface dialog, int which) {
        callback.proceed();
    }

    private static void onNegativeClick(RationaleCallback callback, DialogInterface dialog, int which) {
        callback.cancel();
    }

    /**
     * Opens only once the catalog's sticker list exists, otherwise it shows the wait toast. The
     * frame shop uses result code 3011 and the sticker shop 2911, and onActivityResult reads the
     * "is_use_sticker" extra from both.
     */
    private void openShop(boolean frameOnly, boolean trackButton) {

        boolean shouldOpen = null != LayoutConfig.catalog && null != LayoutConfig.catalog.getStickers();
        if (shouldOpen) {

            //------ analytics
            if (trackButton) {
                Analytics.logEvent(this, "HomeButton", "ShopBtn");
            }

            Intent shopIntent = new Intent(this, ShopActivity.class);
            if (frameOnly) {
                shopIntent.putExtra("is_frame_shop", true);
                startActivityForResult(shopIntent, 3011);
            } else {
                shopIntent.putExtra("is_frame_shop", false);
                startActivityForResult(shopIntent, 2911);
            }

        } else {
            Toast.makeText(this, getString(R.string.wait_for_data), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Runs from onCreate and again from each catalog path; only the call where both flags are true
     * inflates anything. The fragment goes into the native container without making it visible;
     * onSuccess reveals it, and onFailure falls back to loadNativeAd.
     */
    private void loadAds() {
        if (adsRequested && dataReady) {

            //--------------- inflate ads layout
            final AdFragment bannerAds = AdFragment.newNativeInstance(R.layout.layout_ads_main, "ads.json", R.layout.layout_native_main, true, false);
            bannerAds.setLoadCallback(new AdFragment.LoadCallback() {

                @Override
                public void onFailure() {
                    // Fallback path: the shimmer keeps running until AdBannerHelper reports back
                    // in loadNativeAd.
                    loadNativeAd();
                }

                @Override
                public void onSuccess() {
                    shimmerContainer.stopShimmer();
                    shimmerContainer.setVisibility(View.GONE);
                    findViewById(R.id.rlt_main_ads_native).setVisibility(View.VISIBLE);
                }
            });

            //-------- show ads on layout
            showAdFragment(bannerAds, false, 0,
                    R.id.rlt_main_ads_native,
                    -1, false);

        }

    }

    /**
     * Called from both catalog paths. The card shows a loading state, gets a 16 margin, and its
     * container is made visible because addToContainer is true.
     */
    private void loadSponsoredAd() {
        final AdFragment bannerAds = AdFragment.newInstance(R.layout.ads_fragment,
                "ads.json",
                R.layout.layout_admob_unified_cardview,
                true);

        //-------- show ads on layout
        showAdFragment(bannerAds, true, 16,
                R.id.ll_main_sponsored,
                -1, true);
    }

    /**
     * Both outcomes stop and hide the shimmer placeholder. Only a loaded ad shows the native
     * container and hides the title image. The last argument passes the registration flag from
     * AppPrefs.
     */
    private void loadNativeAd() {

        final RelativeLayout nativeLayout = findViewById(R.id.rlt_main_ads_native);

        AdBannerHelper.loadNative(this, nativeLayout, 2, new BannerCallback() {
            @Override
            public void onAdFailed() {
                shimmerContainer.stopShimmer();
                shimmerContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                shimmerContainer.stopShimmer();
                shimmerContainer.setVisibility(View.GONE);
                nativeLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.imv_main_title).setVisibility(View.GONE);
            }
        }, AppPrefs.isDeviceRegistered(this));
    }

    /**
     * The home tutorial is shown at most once. Returning users, meaning a session exists or the
     * open count is above 0, get all three tutorial flags set without seeing any tutorial.
     */
    private void showTutorial() {

        if (AppPrefs.isTutorialHomeShown(this)) {
            return;
        }

        if (null != UserSession.session || AppPrefs.getOpenCount(this) > 0) {
            AppPrefs.setTutorialHomeShown(this, true);
            AppPrefs.setTutorialStickerShown(this, true);
            AppPrefs.setTutorialStickerTabShown(this, true);

        } else {
            // First run: after 1000 ms on the main looper it points at the camera button, and the
            // home flag is saved only after the tutorial has been shown.
            new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    TutorialHelper.showTutorial(MainActivity.this, findViewById(R.id.ll_main_camera),
                            getString(R.string.tutorial_select_camera_title),
                            getString(R.string.tutorial_select_camera),
                            false);

                    AppPrefs.setTutorialHomeShown(MainActivity.this, true);
                }
            }, 1000);
        }
    }

    /**
     * The gallery fragment goes into the container from galleryContainerId, so a subclass that
     * overrides it moves the fragment. The default selection mode is applied only when homePath is
     * false.
     */
    private void openCollage(boolean frameOnly, boolean homePath, boolean fromPerm) {
        //--------- open collage fragment
        Analytics.logEvent(this, "HomeButton", "CollageBtn");
        GalleryFragment galleryFragment = FragmentNavigator.showGalleryFragment(this, galleryContainerId(), false);
        galleryFragment.setFrameOnly(frameOnly);
        galleryFragment.setHomePath(homePath);
        galleryFragment.setFromPermission(fromPerm);
        if (!homePath) {
            galleryFragment.setSelectionMode(GalleryFragment.DEFAULT_SELECTION_MODE);
        }
    }

    /**
     * Must run before any selectTab or showHomeTab call, because those change the visibility of
     * the three containers assigned here.
     */
    private void setupNavigation() {

        feedsContainer = findViewById(R.id.fml_main_feeds_fragment);

        profileContainer = findViewById(R.id.fml_main_profile_fragment);
        leaderBoardContainer = findViewById(R.id.fml_main_leader_board_fragment);

        findViewById(R.id.btn_main_feed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginGate.checkLogin(MainActivity.this, 21, true, MainActivity.this.progress, true, new LoginGate.GateListener() {
                    @Override
                    public void onAllowed() {
                        // The feed fragment is created only on the first allowed tap; later taps
                        // just switch to tab 1 and hide the badge.
                        if (FragmentNavigator.findFeedFragment(MainActivity.this) == null) {
                            FragmentNavigator.showFeedFragment(MainActivity.this,
                                    R.id.fml_main_feeds_fragment,
                                    R.id.fml_main_register_fragment, true, true, null, 0, 0,
                                    getString(R.string.feeds), null);
                        }
                        selectTab(1);
                        feedBadge.setVisibility(View.GONE);
                        Analytics.logEvent(MainActivity.this, "HomeButton", "FeedTag");
                    }

                    @Override
                    public void onDenied() {
                    }
                });
            }
        });

        findViewById(R.id.btn_main_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(true);
            }
        });

        findViewById(R.id.btn_main_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHomeTab();
                Analytics.logEvent(MainActivity.this, "HomeButton", "HomeTag");
            }
        });

        findViewById(R.id.btn_main_leader_board).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginGate.checkLogin(MainActivity.this, 21, true, MainActivity.this.progress, true, new LoginGate.GateListener() {
                    @Override
                    public void onAllowed() {
                        // When the leaderboard is off, a non-empty maintenance message is shown in
                        // a dialog; with no message the tap does nothing.
                        if (UserSession.config.leaderBoardActive) {
                            LeaderBoardFragment leaderBoardFragment = FragmentNavigator.findLeaderBoardFragment(MainActivity.this);
                            if (null == leaderBoardFragment) {
                                FragmentNavigator.showLeaderBoardFragment(MainActivity.this,
                                        R.id.fml_main_leader_board_fragment,
                                        R.id.fml_main_register_fragment);
                                // The fragment was just shown, so a queued refresh is dropped
                                // instead of being applied on a later tap.
                                leaderBoardPending = false;
                            } else {
                                if (leaderBoardPending) {
                                    leaderBoardPending = false;
                                    leaderBoardFragment.refreshTabs();
                                }
                            }
                            selectTab(2);
                            //------ analytics
                            Analytics.logEvent(MainActivity.this, "HomeButton", "LeaderBoardTag");
                        } else if (!TextUtils.isEmpty(UserSession.config.leaderBoardMaintenanceMessage)) {
                            AlertDialogs.showConfirmDialog(MainActivity.this, "Maintenance", UserSession.config.leaderBoardMaintenanceMessage, "OK", true, false, null);
                        }
                    }

                    @Override
                    public void onDenied() {
                    }
                });
            }

        });
    }

    private void openGallery() {

        // analytics
        Analytics.logEvent(this, "HomeButton", "GalleryBtn");

        //--------- open gallery fragment
        FragmentNavigator.showCollectionFragment(this, galleryContainerId(), false);
    }

    /**
     * Opens the meme screen with the meme and troll templates that the content server's
     * memes/list.json names.
     */
    private void openMakeMeme() {
        // The list address is the catalog base path plus the fixed memes path. On success, the
        // "meme" and "troll" arrays become two Meme lists, flagged true and false.
        FileDownloader.get(this, StickerCatalog.getBasePath(this) + "/memes/list.json", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                FragmentNavigator.showMakeMemeFragment(MainActivity.this, R.id.fml_main_make_meme_fragment,
                        readMemes(response.optJSONArray("meme"), true), readMemes(response.optJSONArray("troll"), false));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(MainActivity.this, R.string.download_failure, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Keeps array order. For example, ["a.jpg","b.jpg"] gives two Memes in that order, all with
     * the same isMeme flag. Entries are read with optString, so a non-string entry becomes its
     * string form.
     */
    private ArrayList<Meme> readMemes(JSONArray fileNames, boolean isMeme) {
        ArrayList<Meme> memes = new ArrayList<>();
        for (int i = 0; i < fileNames.length(); i++) {
            memes.add(new Meme(this, fileNames.optString(i), isMeme));
        }
        return memes;
    }

    /**
     * The output file name must match the one the requestCode 54 branch of onActivityResult
     * reopens, since the camera writes the photo to that file and not into the result intent. The
     * result goes to act's onActivityResult.
     */
    private void takePhoto(final int requestCode, final Activity act) {
        String fileName = "tmppic209.jpg";
        try {
            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N on, the output is passed as a provider Uri, and this flag lets
                // the camera app access it.
                takePhotoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            final File destFile = AppUtils.getFile(fileName, act, "", "");
            final Uri uri = AppUtils.getUriForFile(this, destFile, false);

            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            act.startActivityForResult(takePhotoIntent, requestCode);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(act, getString(R.string.photo_activity_no_camera), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Sends the picked image straight to SaveActivity. "should_show_ads" is the inverse of the
     * device registration flag, and the orientation comes from the picked Uri.
     */
    private void openInstantShare(String path, final int orientation) {
        //----- analytics
        Analytics.logEvent(this, "HomeButton", "InstantShareBtn");

        //---------- open save activity to process
        Intent instantSaveIntent = new Intent(this, SaveActivity.class);
        instantSaveIntent.putExtra("imagePath", path);
        instantSaveIntent.putExtra("folder", getString(R.string.directory));
        instantSaveIntent.putExtra("twitter_message", getString(R.string.hashtag_twitter) + " ");
        instantSaveIntent.putExtra("should_show_ads", !AppPrefs.isDeviceRegistered(this));
        instantSaveIntent.putExtra("show_inter_ad", true);
        instantSaveIntent.putExtra("orientationImage", orientation);
        startActivity(instantSaveIntent);
    }

    /**
     * Uses request code 54, the code whose onActivityResult branch reads the camera file. Android
     * Q and later takes the read/write variant, earlier versions the read-only one.
     */
    private void requestPhotoPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            StoragePermissionHelper.requestPhotoReadWrite(this, 54, this);
        } else {
            StoragePermissionHelper.requestPhotoRead(this, 54, this);
        }
    }

    /**
     * Same version split as the photo request. The three false flags are passed on to the helper
     * as they are.
     */
    private void requestCollagePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            StoragePermissionHelper.requestCollageReadWrite(this, false, false, false);
        } else {
            StoragePermissionHelper.requestCollageRead(this, false, false, false);
        }
    }

    private void requestGalleryPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            StoragePermissionHelper.requestGalleryReadWrite(this);
        } else {
            StoragePermissionHelper.requestGalleryRead(this);
        }
    }

    /**
     * The two strips show only when the network is up and the catalog has both stickers and
     * frames. Otherwise the sponsored label is hidden instead.
     */
    private void loadStickerLists() {
        if (stickerListLoaded) return;
        stickerListLoaded = true;

        final RecyclerView stickerRcv = findViewById(R.id.rcv_main_sticker_list);
        final RecyclerView frameRcv = findViewById(R.id.rcv_main_frame_list);

        //----- sticker pack
        final boolean shouldShowList = null != LayoutConfig.catalog && null != LayoutConfig.catalog.getStickers() && null != LayoutConfig.catalog.getFrames();

        if (AppUtils.isNetworkAvailable(this) && shouldShowList) {

            //------- show layout
            findViewById(R.id.txt_main_sticker_pack_title).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_main_frame_title).setVisibility(View.VISIBLE);
            stickerRcv.setVisibility(View.VISIBLE);
            frameRcv.setVisibility(View.VISIBLE);

            //------- show sticker item
            final List<StickerItem> stickerAssetItemList = LayoutConfig.catalog.getStickers();
            LinearLayoutManager stickerLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            int paddingSticker = (int) getResources().getDimension(R.dimen.sticker_gllery_grid_item_layout_padding);
            // Each catalog list goes through AppUtils.toDisplayList before it reaches the adapter,
            // and the click handlers index that display list by position.
            final List<StickerItem> displayItemList = AppUtils.toDisplayList(stickerAssetItemList);
            stickerRcv.setLayoutManager(stickerLayoutManager);
            stickerRcv.addItemDecoration(new ListSpacingDecoration(paddingSticker, 1));
            final StickerGridAdapter stickerGridAdapter = new StickerGridAdapter(displayItemList, this, R.layout.item_sticker_main);
            stickerGridAdapter.setHorizontal(true);
            stickerGridAdapter.setItemClickListener(new StickerGridAdapter.ItemClickListener() {
                @Override
                public void onItemClick(StickerItem item, int position) {
                    resetSelection();
                    // Items with source type 1 open the preview fragment for the whole display
                    // list. Any other type is used directly as the sticker for a new pick.
                    if (item.getSourceType() == 1) {
                        // analytics
                        Analytics.logEvent(MainActivity.this, "HomeButton", "StickerPacks");
                        openStickerDetail(displayItemList, position, false);
                    } else {
                        //------ set sticker path for next activity
                        sourceTag = "StickerPacks";
                        selectedSticker = item.getTitle();
                        requestPick(123);
                    }
                }
            });
            stickerGridAdapter.setShowMore(true);
            stickerGridAdapter.setMoreClickListener(new StickerGridAdapter.MoreClickListener() {
                @Override
                public void onShopClick(StickerItem item) {
                    openShopTab(false, false);
                }
            });
            stickerRcv.setAdapter(stickerGridAdapter);

            //------- frame item
            final List<StickerItem> frameAssetItemList = LayoutConfig.catalog.getFrames();
            final List<StickerItem> displayList = AppUtils.toDisplayList(frameAssetItemList);
            int paddingFrame = (int) getResources().getDimension(R.dimen.padding_main_frame_list);
            frameRcv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            frameRcv.addItemDecoration(new ListSpacingDecoration(paddingFrame, 1));
            final StickerGridAdapter frameGridAdapter = new StickerGridAdapter(displayList, this, R.layout.item_frame_main);
            frameGridAdapter.setHorizontal(true);
            frameGridAdapter.setItemClickListener(new StickerGridAdapter.ItemClickListener() {
                @Override
                public void onItemClick(StickerItem item, int position) {
                    resetSelection();
                    // Same split as stickers, but a direct frame pick sets frameType 2 and fills
                    // frameSticker instead of selectedSticker.
                    if (item.getSourceType() == 1) {
                        // analytics
                        Analytics.logEvent(MainActivity.this, "HomeButton", "FramePacks");
                        openStickerDetail(displayList, position, true);
                    } else {
                        //------ set sticker path for next activity
                        sourceTag = "FramePacks";
                        frameType = 2;
                        frameSticker = item.getTitle();
                        requestPick(123);
                    }
                }
            });
            frameGridAdapter.setShowMore(true);
            frameGridAdapter.setMoreClickListener(new StickerGridAdapter.MoreClickListener() {
                @Override
                public void onShopClick(StickerItem item) {
                    openShopTab(true, false);
                }
            });
            frameRcv.setAdapter(frameGridAdapter);

        } else {
            // ------ hide sponsor
            findViewById(R.id.txt_main_sponsored).setVisibility(View.GONE);
        }

    }

    private void onCameraButtonClick(View v) {
        onCameraClick();
    }

    private void onCollectionButtonClick(View v) {
        onCollectionClick();
    }

    /**
     * Code 1905 sends the picked image to openInstantShare instead of the editor.
     */
    private void onShareInstantClick(View v) {
        requestPick(1905);
    }

    /**
     * Resets first so an earlier unfinished choice doesn't reach the editor, then marks edit mode
     * with frameType -2.
     */
    private void onEditButtonClick(View v) {
        resetSelection();
        frameType = -2;
        sourceTag = "EditBtn";
        requestPick(123);
    }

    private void onCollageButtonClick(View v) {
        onCollageClick();
    }

    /**
     * Like the edit button, but with frameType -3 and the frames analytics tag.
     */
    private void onFramesButtonClick(View v) {
        resetSelection();
        frameType = -3;
        sourceTag = "FramesBtn";
        requestPick(123);
    }

    /**
     * The request code given here is forwarded as it is, so the pick result comes back to
     * onActivityResult with the same code.
     */
    private void requestPickPermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            StoragePermissionHelper.requestPickReadWrite(MainActivity.this, requestCode, MainActivity.this);
        } else {
            StoragePermissionHelper.requestPickRead(MainActivity.this, requestCode, MainActivity.this);
        }
    }

    /**
     * Kept when the snackbar action opens the notifications screen, so onBackPressed can let it
     * handle back.
     */
    private NotificationFragment notificationFragment;
    private ShimmerFrameLayout shimmerContainer;
    /**
     * Filled on the first selectTab call. Index 0 is home, 1 feed, 2 leaderboard and 3 profile,
     * matching tabIcons.
     */
    private View[] tabIndicators;
    private ImageButton[] tabButtons;

    private FrameLayout feedsContainer;
    private FrameLayout profileContainer;
    private FrameLayout leaderBoardContainer;

    /**
     * progress, feedBadge and navigation are assigned in onCreate after the catalog step, so the
     * catalog handlers must not use them.
     */
    private View progress;
    private View feedBadge;
    private View navigation;

    /**
     * Failure path: the sticker and frame strips are skipped, but ads are still tried.
     */
    private void onCatalogFailed() {
        onRegisterDone();
        dataReady = true;
        loadAds();
        loadSponsoredAd();
    }

    /**
     * The strips are built before dataReady is set, so the ad slots fill only after the lists
     * exist.
     */
    private void onCatalogLoaded() {
        loadStickerLists();
        dataReady = true;
        loadAds();
        loadSponsoredAd();
    }

    /**
     * "openButton" is checked first and wins when both extras are set. It starts the frame pick
     * with frameType -3 and no sourceTag, so the editor launch is not logged. "openProfile" opens
     * the profile without logging the tap.
     */
    private void handleLaunchIntent() {
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("openButton", false)) {
                resetSelection();
                frameType = -3;
                requestPick(123);
            } else if (getIntent().getBooleanExtra("openProfile", false)) {
                openProfile(false);
            }
        }
    }

    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Builds the fan page address from a fixed page name and opens it through openUrl. Any
     * exception is printed and the tap does nothing.
     */
    private void openFacebookPage() {
        try {
            String fbPageName = "ExamplePage";
            openUrl("https://www.facebook.com/"
                    + fbPageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no session, the register screen opens on tab 0 and the profile appears only after a
     * successful login. With a session, the profile fragment is created once and refreshed on
     * later taps. logTap only decides whether the tap is logged.
     */
    private void openProfile(final boolean logTap) {
        loginGate.checkLogin(this, 21, true, progress, true, new LoginGate.GateListener() {
            @Override
            public void onAllowed() {
                if (null == UserSession.session) {
                    FragmentNavigator.showRegisterFragment(MainActivity.this, new SocialRegisterFragment.LoginListener() {
                        @Override
                        public void onSuccess() {
                            // After a login, the feed is reset and the leaderboard refreshed so
                            // both reflect the new user before the profile appears.
                            @Nullable SocialFeedFragment feed = FragmentNavigator.findFeedFragment(MainActivity.this);
                            if (null != feed) {
                                feed.resetFeed();
                            }

                            refreshLeaderBoard();

                            FragmentNavigator.showProfileFragment(MainActivity.this,
                                    UserSession.session,
                                    R.id.fml_main_profile_fragment,
                                    R.id.fml_main_register_fragment, true, true);
                            selectTab(3);
                        }

                        @Override
                        public void onFailure() {

                        }
                    }, R.id.fml_main_register_fragment);
                    // The register fragment covers the screen while tab 0 is selected, so all tab
                    // containers are hidden behind it.
                    selectTab(0);
                } else {
                    if (null == FragmentNavigator.findProfileFragment(MainActivity.this)) {
                        selectTab(3);
                        if (logTap) {
                            Analytics.logEvent(MainActivity.this, "HomeButton", "ProfileTag");
                        }
                        FragmentNavigator.showProfileFragment(MainActivity.this,
                                UserSession.session,
                                R.id.fml_main_profile_fragment,
                                R.id.fml_main_register_fragment, true, true);
                    } else {
                        selectTab(3);
                        if (logTap) {
                            Analytics.logEvent(MainActivity.this, "HomeButton", "ProfileTag");
                        }
                        ProfileFragment profileFragment = FragmentNavigator.findProfileFragment(MainActivity.this);
                        if (null != profileFragment) {
                            // The existing fragment is reloaded with the current session and user
                            // id, then its counts are updated.
                            profileFragment.init(UserSession.session, UserSession.session.userId);
                            profileFragment.updateCounts();
                        }
                    }
                }
            }

            @Override
            public void onDenied() {

            }
        });

    }

    private void openShopTab(final boolean frameOnly, final boolean trackButton) {
        openShop(frameOnly, trackButton);
    }

    /**
     * frameMode must be stored before the preview opens, because the preview's pick comes back
     * through onStickerSelected, which reads it.
     */
    private void openStickerDetail(final List<StickerItem> displayItemList, final int position, final boolean frameOnly) {

        frameMode = frameOnly;

        FragmentNavigator.showPreviewThumbnailFragment(this,
                R.id.fml_main_thumb_fragment,
                displayItemList,
                position, frameOnly);
    }

    /**
     * Clears every editor choice except sourceTag. Every pick path calls this before setting its
     * own fields.
     */
    private void resetSelection() {
        selectedSticker = null;
        frameRes = -1;
        frameSticker = null;
        stickerPos = -1;
        frameType = -1;
    }

    private int currentTab = 0;
    /**
     * One row per tab index. selectTab puts column 0 on the tab being left and column 1 on the tab
     * being selected.
     */
    private final int[][] tabIcons = new int[][]{
            {R.drawable.ic_home_main_pink, R.drawable.ic_home_main_white},
            {R.drawable.ic_feeds_pink, R.drawable.ic_feeds_white},
            {R.drawable.ic_leader_board_pink, R.drawable.ic_leader_board_white},
            {R.drawable.ic_profile_main_pink, R.drawable.ic_profile_main_white}
    };

    /**
     * Index must be 0 to 3, since both lookup arrays have four slots. Tab 0 hides all three
     * containers, and the others show only their own.
     */
    private void selectTab(int index) {

        if (null == tabIndicators) {
            tabIndicators = new View[4];
            tabIndicators[0] = findViewById(R.id.vie_main_home_selected);
            tabIndicators[1] = findViewById(R.id.vie_main_feed_selected);
            tabIndicators[2] = findViewById(R.id.vie_main_leader_board_selected);
            tabIndicators[3] = findViewById(R.id.vie_main_profile_selected);
        }

        if (null == tabButtons) {
            tabButtons = new ImageButton[4];
            tabButtons[0] = findViewById(R.id.btn_main_home);
            tabButtons[1] = findViewById(R.id.btn_main_feed);
            tabButtons[2] = findViewById(R.id.btn_main_leader_board);
            tabButtons[3] = findViewById(R.id.btn_main_profile);
        }

        if (index == 0) {
            feedsContainer.setVisibility(View.INVISIBLE);
            profileContainer.setVisibility(View.INVISIBLE);
            leaderBoardContainer.setVisibility(View.INVISIBLE);

        } else if (index == 1) {
            feedsContainer.setVisibility(View.VISIBLE);
            profileContainer.setVisibility(View.INVISIBLE);
            leaderBoardContainer.setVisibility(View.INVISIBLE);
        } else if (index == 3) {
            feedsContainer.setVisibility(View.INVISIBLE);
            profileContainer.setVisibility(View.VISIBLE);
            leaderBoardContainer.setVisibility(View.INVISIBLE);
        } else if (index == 2) {

            feedsContainer.setVisibility(View.INVISIBLE);
            profileContainer.setVisibility(View.INVISIBLE);
            leaderBoardContainer.setVisibility(View.VISIBLE);
        }

        //------ update button state
        tabIndicators[currentTab].setVisibility(View.INVISIBLE);
        tabButtons[currentTab].setImageResource(tabIcons[currentTab][0]);
        tabIndicators[index].setVisibility(View.VISIBLE);
        tabButtons[index].setImageResource(tabIcons[index][1]);
        currentTab = index;
    }

    /**
     * The pending post is inserted at index 0 of the profile. It is cleared even when no profile
     * fragment exists, and then it is not added anywhere.
     */
    public void applyPendingProfileUpdate() {
        if (null != UserSession.pendingPost) {
            //----------- insert pending post into profile
            ProfileFragment profile = FragmentNavigator.findProfileFragment(this);
            if (null != profile) {
                profile.addPost(UserSession.pendingPost, 0);
            }
            UserSession.pendingPost = null;
        }
    }

    public void markLeaderBoardPending() {
        leaderBoardPending = true;
    }

    public void showPermissionEducationA(final RationaleCallback callback) {
        showPermissionDialog(callback);
    }

    public void showPermissionEducationB(final RationaleCallback callback) {
        showPermissionDialog(callback);
    }

    /**
     * Runs the feed fragment's own back step, if a feed fragment exists.
     */
    public void notifyFeedsRefresh() {
        SocialFeedFragment feed = FragmentNavigator.findFeedFragment(MainActivity.this);
        if (null != feed) {
            feed.onBackClicked();
        }
    }

    /**
     * selectTab(0) first updates the tab icons and indicator, then all three containers are
     * hidden.
     */
    public void showHomeTab() {
        selectTab(0);
        feedsContainer.setVisibility(View.INVISIBLE);
        leaderBoardContainer.setVisibility(View.INVISIBLE);
        profileContainer.setVisibility(View.INVISIBLE);
    }

    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both the bar's badge and the badge inside the feed fragment, if a feed fragment
     * exists.
     */
    public void hideFeedBadge() {
        feedBadge.setVisibility(View.GONE);
        SocialFeedFragment socialFeedFragment = FragmentNavigator.findFeedFragment(MainActivity.this);
        if (null != socialFeedFragment) {
            socialFeedFragment.setBadgeVisibility(View.GONE);
        }
    }

    public void showNavigationBar() {
        navigation.setVisibility(View.VISIBLE);
    }

    private void onRegisterDone() {

    }

    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    public void hideNavigationBar() {
        navigation.setVisibility(View.GONE);
    }

    /**
     * Every pick that returns with code 123, and every camera photo, ends here. The maximum image
     * size comes from AppUtils with a 1500 base. resizeImage is sent as "fromFile", which is true
     * only for camera photos.
     */
    protected void openFrameEditor(String path, int orientation, boolean resizeImage) {

        int maxSize = AppUtils.getMaxImageSize(this, 1, 1500.0F);

        //------ open frame editor
        Intent frameEditorIntent = new Intent(getApplicationContext(), FrameEditorActivity.class);
        frameEditorIntent.putExtra("selectedImagePath", path);
        frameEditorIntent.putExtra("isSession", false);
        frameEditorIntent.putExtra("MAX_SIZE", maxSize);
        frameEditorIntent.putExtra("fromFile", resizeImage);
        frameEditorIntent.putExtra("orientationImage", orientation);

        //------ send sticker if available
        if (null != selectedSticker) {
            frameEditorIntent.putExtra("selectedSticker", selectedSticker);
            frameEditorIntent.putExtra("selectedStickerPos", stickerPos);
        }

        //------- send frame if available
        if (null != frameSticker) {
            frameEditorIntent.putExtra("selectedPackFrame", frameSticker);
            frameEditorIntent.putExtra("selectedFrameRes", frameRes);
        }

        //-------- send frame mode mode to frame editor
        frameEditorIntent.putExtra("selectedFrameType", frameType);

        // analytics
        if (!TextUtils.isEmpty(sourceTag)) {
            Analytics.logEvent(this, "HomeButton", sourceTag);
        }

        // Runs before the editor starts.
        AppUtils.prepareForEditor(this);

        // Result code 404 is skipped by onActivityResult, so the editor's result is not forwarded
        // to the register fragment.
        startActivityForResult(frameEditorIntent, 404);

        //----------- clear selection mode
        selectedSticker = null;
        frameRes = -1;
        frameSticker = null;
        stickerPos = -1;
        frameType = -1;
        sourceTag = null;
    }

    public void takePhotoA(final int requestCode, final Activity act) {
        takePhoto(requestCode, act);
    }

    public void takePhotoB(final int requestCode, final Activity act) {
        takePhoto(requestCode, act);
    }

    /**
     * Passes the follow change to the feed fragment, if a feed fragment exists.
     */
    public void updateFeedAuthorFollow(String authorId, String followerId, boolean following) {
        @Nullable final SocialFeedFragment feedFragment = FragmentNavigator.findFeedFragment(MainActivity.this);
        if (null != feedFragment) {
            feedFragment.updateAuthorFollow(authorId, followerId, following);
        }
    }

    /**
     * When online, the ad fragment is placed into fragmentContainerId and the alternate container
     * is hidden. When offline, the main container is hidden and the alternate is shown. Pass -1 as
     * alternateContainerId when there is no alternate.
     */
    protected void showAdFragment(final AdFragment bannerAds, boolean showLoading, final int bottomMargin, final int fragmentContainerId, final int alternateContainerId, boolean addToContainer) {

        // The container is looked up even offline, because the offline branch needs it to hide the
        // slot.
        View fragmentContainer = findViewById(fragmentContainerId);

        View alternateContainer = null;
        if (alternateContainerId != -1) {
            alternateContainer = findViewById(alternateContainerId);
        }

        final boolean shouldShowAds = AppUtils.isNetworkAvailable(this);
        if (shouldShowAds) {

            // Only when addToContainer is true is the container made visible now. Otherwise a load
            // callback reveals it, as loadAds does.
            if (null != fragmentContainer && addToContainer) {
                fragmentContainer.setVisibility(View.VISIBLE);
            }

            if (null != alternateContainer) {
                alternateContainer.setVisibility(View.GONE);
            }

            if (showLoading) {
                bannerAds.showLoading();
            }

            if (bottomMargin > 0) {
                bannerAds.setBottomMargin(bottomMargin);
            }

            // replace removes any fragment already in the container, so calling this again swaps
            // the ad instead of stacking it.
            getSupportFragmentManager().beginTransaction().replace(fragmentContainerId, bannerAds, null).commit();

        } else {

            if (null != fragmentContainer) {
                fragmentContainer.setVisibility(View.GONE);
            }

            if (null != alternateContainer) {
                alternateContainer.setVisibility(View.VISIBLE);
            }

        }

    }

    @Override
    public void onAdjustProgress(int progress) {

    }

    @Override
    public void onFontSelected(String font) {

    }

    /**
     * Items with source type 1 are ignored. Any other item becomes a frame (frameType 2) or a
     * sticker depending on the frameMode stored by openStickerDetail, then starts a pick with code
     * 123.
     */
    @Override
    public void onStickerSelected(StickerItem item, int position) {
        resetSelection();
        if (item.getSourceType() != 1) {
            if (frameMode) {
                frameType = 2;
                frameSticker = item.getTitle();
            } else {
                selectedSticker = item.getTitle();
            }
            requestPick(123);
        }

    }

    /**
     * The interstitial is shown first, and the permission request runs from its callback. The
     * registration flag goes with it to AdBannerHelper.
     */
    protected void onCameraClick() {
        AdBannerHelper.showInterstitial(this, () -> {
            requestPhotoPermission();
        }, AppPrefs.isDeviceRegistered(this));
    }

    protected void onCollageClick() {
        AdBannerHelper.showInterstitial(this, () -> {
            requestCollagePermission();
        }, AppPrefs.isDeviceRegistered(this));
    }

    public void onCollectionClick() {
        AdBannerHelper.showInterstitial(this, () -> {
            requestGalleryPermission();
        }, AppPrefs.isDeviceRegistered(this));
    }

    /**
     * An overload that takes one int, not the platform's array-and-code method. It puts the
     * interstitial in front of every pick that requestPick starts.
     */
    protected void requestPermissions(final int requestCode) {
        AdBannerHelper.showInterstitial(this, () -> {
            requestPickPermission(requestCode);
        }, AppPrefs.isDeviceRegistered(this));
    }

    /**
     * The provider authority is the fixed package prefix followed by the file_provider_name
     * string. The B variant builds it the same way.
     */
    public void pickImageA(int requestCode, Activity activity) {
        FileProviderHelper.pickImage(activity, requestCode, "cas2.waterfall.photo.editor" + activity.getString(R.string.file_provider_name));
    }

    public void pickImageB(int requestCode, Activity activity) {
        FileProviderHelper.pickImage(activity, requestCode, "cas2.waterfall.photo.editor" + activity.getString(R.string.file_provider_name));
    }

    public void openCollageA(boolean frameOnly, boolean homePath, boolean fromPerm) {
        openCollage(frameOnly, homePath, fromPerm);
    }

    public void openCollageB(boolean frameOnly, boolean homePath, boolean fromPerm) {
        openCollage(frameOnly, homePath, fromPerm);
    }

    public void openGalleryA() {
        openGallery();
    }

    public void openGalleryB() {
        openGallery();
    }

    /**
     * Codes 123, 1905 and 54 carry images to the editor or the share screen. 2911 and 3011 come
     * back from the shop, and any other code except 404 goes to the register fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        SocialRegisterFragment registerFragment = FragmentNavigator.findRegisterFragment(this);
        int orientation = 0;

        if (requestCode == 123) {

            // A canceled pick returns no data or no Uri, and then nothing happens.
            if (data != null && data.getData() != null) {

                //------- get orientation
                final Uri imageUri = data.getData();
                orientation = FileProviderHelper.getOrientation(this, imageUri);
                final String path = FileProviderHelper.getPath(data);
                openFrameEditor(path, orientation, false);
            }

        } else if (requestCode == 1905) {
            // from gallery
            if (data != null && data.getData() != null) {
                //------- get orientation
                final Uri imageUri = data.getData();
                orientation = FileProviderHelper.getOrientation(this, imageUri);
                final String path = FileProviderHelper.getPath(data);
                openInstantShare(path, orientation);
            }

        } else if (requestCode == 54) {
            // Only RESULT_OK reads the camera file. If EXIF reading throws, the orientation stays
            // 0.
            if (resultCode == RESULT_OK) {
                sourceTag = "CameraBtn";
                File destFile = AppUtils.getFile("tmppic209.jpg", this, "", "");
                try {
                    orientation = AppUtils.getExifOrientation(destFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final int maxSize = AppUtils.getMaxImageSize(this, 1, 1500.0F);
                // The decoded bitmap serves only as a check that the file decodes at the size
                // limit. The editor gets the path with resizeImage true.
                final Bitmap scaledBitmap = ImageResizer.decodeScaled(new File(destFile.getAbsolutePath()), maxSize);
                if (scaledBitmap != null) {
                    openFrameEditor(destFile.getAbsolutePath(), orientation, true);
                }
            }

        } else if (requestCode == 2911 && resultCode == RESULT_OK) {
            if (null != data) {
                // Both shop results use the "is_use_sticker" extra; null or empty means nothing
                // was chosen.
                String useSticker = data.getStringExtra("is_use_sticker");
                if (useSticker != null && !useSticker.equals("")) {
                    resetSelection();
                    selectedSticker = useSticker;
                    requestPick(123);
                }
            }

        } else if (requestCode == 3011 && resultCode == RESULT_OK) {
            if (null != data) {
                String useFrame = data.getStringExtra("is_use_sticker");
                if (useFrame != null && !useFrame.equals("")) {
                    resetSelection();
                    frameType = 2;
                    frameSticker = useFrame;
                    requestPick(123);
                }

            }
        } else if (requestCode != 404 && null != registerFragment) {
            registerFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * The first visible screen in this chain handles back, so the order sets the priority. Tab
     * fragments also need their container visible, since switching tabs only hides containers and
     * leaves the fragments visible.
     */
    @Override
    public void onBackPressed() {

        @Nullable final PreviewThumbnailFragment previewThumbnailFragment = FragmentNavigator.findPreviewThumbnailFragment(this);
        @Nullable final CollectionViewFragment collectionFragment = FragmentNavigator.findCollectionFragment(this);
        @Nullable final ProfileFragment profileFragment = FragmentNavigator.findProfileFragment(this);
        @Nullable final SocialFeedFragment feedFragment = FragmentNavigator.findFeedFragment(MainActivity.this);
        @Nullable final SocialRegisterFragment registerFragment = FragmentNavigator.findRegisterFragment(this);
        @Nullable final GalleryFragment galleryFragment = FragmentNavigator.findGalleryFragment(this);
        @Nullable final LeaderBoardFragment leaderBoardFragment = FragmentNavigator.findLeaderBoardFragment(this);
        @Nullable final MakeMemeFragment makeMemeFragment = FragmentNavigator.findMakeMemeFragment(this);
        @Nullable final BuyPremiumFragment buyPremiumFragment = FragmentNavigator.findBuyPremiumFragment(this);
        @Nullable final BuyPremiumDialogFragment buyPremiumDialogFragment = FragmentNavigator.findBuyPremiumDialogFragment(this);

        if (null != galleryFragment && galleryFragment.isVisible()) {
            galleryFragment.handleBack();
        } else if (null != previewThumbnailFragment && previewThumbnailFragment.isVisible()) {

            previewThumbnailFragment.dismiss();
        } else if (null != collectionFragment && collectionFragment.isVisible()) {

            collectionFragment.onBackPressed();
        } else if (null != profileFragment && profileFragment.isVisible() && profileContainer.getVisibility() == View.VISIBLE) {
            profileFragment.onBackPressed();
        } else if (null != feedFragment && feedFragment.isVisible() && feedsContainer.getVisibility() == View.VISIBLE) {
            feedFragment.handleBackPress();
        } else if (null != leaderBoardFragment && leaderBoardFragment.isVisible() && leaderBoardContainer.getVisibility() == View.VISIBLE) {
            leaderBoardFragment.notifyCompletion();
        } else if (null != registerFragment && registerFragment.isVisible()) {
            // Closing the register screen also returns to the home tab, because it was opened over
            // tab 0.
            registerFragment.closeFragment();
            showHomeTab();
        } else if (null != notificationFragment && notificationFragment.isVisible()) {
            notificationFragment.onBackPressed();
        } else if (null != makeMemeFragment && makeMemeFragment.isVisible()) {
            makeMemeFragment.handleBackPressed();
        } else if (null != buyPremiumFragment && buyPremiumFragment.isVisible()) {
            buyPremiumFragment.dismiss();
        } else if (null != buyPremiumDialogFragment && buyPremiumDialogFragment.isVisible()) {
            buyPremiumDialogFragment.dismissDialog();
        } else if (backPressed) {
            finish();
        } else {

            // First press with nothing to close: a toast and a 2000 ms window, after which
            // backPressed is reset to false.
            backPressed = true;
            Toast.makeText(this, R.string.save_image_lib_press_back, Toast.LENGTH_SHORT).show();

            backHandler = new android.os.Handler();
            backHandler.postDelayed(new Runnable() {
                public void run() {
                    backPressed = false;
                }
            }, 2000);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize ads helper
        AdBannerHelper.attach(this);

        //------ init layout
        initLayout();

        loginGate = new LoginGate();

        // Must be assigned before loadAds runs, because the ad callbacks stop and hide this
        // shimmer.
        shimmerContainer = findViewById(R.id.sfl_main_social_container);

        //------ load ads if possible
        boolean disableAds = AdSettings.getInstance().isAdsDisabled();
        if (!disableAds) {
            adsRequested = true;
            loadAds();
        }

        //------ initialize ad
        AdBannerHelper.initialize(this, new InitListener(this, disableAds));

        // Catalog status 0 waits for the PROCESS_RESPONSE broadcast, 2 (failed) continues at once
        // on the failed path, and any other value continues at once on the loaded path.
        int catalogStatus = LayoutConfig.status;
        if (catalogStatus == 0) {
            //----- register receiver
            IntentFilter filter = new IntentFilter("com.photo.frame.PROCESS_RESPONSE");
            // The receiver matches only broadcasts with this action and the default category.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            catalogReceiver = new ProcessResponseReceiver();
            catalogReceiver.setListener(new ProcessResponseReceiver.StatusListener() {
                @Override
                public void onFailure() {
                    // The failure result goes to the failed path and the success result to the
                    // loaded path.
                    onCatalogFailed();
                }

                @Override
                public void onSuccess() {
                    onCatalogLoaded();
                }
            });
            // Registered only for status 0. onDestroy unregisters it only if it was created.
            registerReceiver(catalogReceiver, filter);

        } else if (catalogStatus == 2) {
            onCatalogFailed();
        } else {
            onCatalogLoaded();
        }

        progress = findViewById(R.id.rlt_dialog_progress);
        feedBadge = findViewById(R.id.vie_home_feed_badge);
        navigation = findViewById(R.id.fml_main_navigation_bar);

        rootView = findViewById(R.id.rlt_main_root);

        //------ setup listener to open notification panel
        if (null != rootView) {
            // 5000 is the display time in milliseconds. The action opens the notifications screen
            // and keeps the fragment for back handling.
            notificationSnackbar = Snackbar.make(rootView, "You have new notifications", 5000).setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //-------- open notification fragment
                    notificationFragment = FragmentNavigator.showNotificationFragment(MainActivity.this, R.id.fml_main_notification_fragment,
                            R.id.fml_main_register_fragment, true);
                }
            });
            notificationSnackbar.setActionTextColor(Color.WHITE);
            notificationSnackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.color_main));
        }

        //------- set title
        TextView titleTv = findViewById(R.id.txt_main_title);

        AppUtils.setupTitle(this, titleTv);

        isMenuAvailable();

        //------ rate on google play
        findViewById(R.id.imb_main_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go to play store
                AppUtils.openStore(MainActivity.this);
                // analytics
                Analytics.logEvent(MainActivity.this, "HomeButton", "RateBtn");
            }
        });

        //------ open shop without any filter selection
        findViewById(R.id.imb_main_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShopTab(false, true);
            }
        });

        //----------- open fan page
        View fbButton = findViewById(R.id.imb_main_fb_page);
        if (null != fbButton) {
            fbButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //---------- open fb page
                    openFacebookPage();
                    //--------- log analytics
                    Analytics.logEvent(MainActivity.this, "HomeButton", "FbBtn");
                }
            });
        }

        //-------- open buy pre version
        findViewById(R.id.imb_main_buy_premium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentNavigator.showBuyPremiumDialog(MainActivity.this, R.id.fml_main_make_meme_fragment);
                Analytics.logEvent(MainActivity.this, "HomeButton", "BuyPreBtn");
            }
        });

        //-------- camera button
        View cameraButton = findViewById(R.id.rlt_main_camera_btn);
        if (null != cameraButton) {
            cameraButton.setOnClickListener(this::onCameraButtonClick);
        }

        //-------- collection button
        findViewById(R.id.rlt_main_collection_btn).setOnClickListener(this::onCollectionButtonClick);

        View shareInstantButton = findViewById(R.id.rlt_main_btn_share_intant);
        if (null != shareInstantButton) {
            shareInstantButton.setOnClickListener(this::onShareInstantClick);
        }

        View editButton = findViewById(R.id.rlt_main_edit_btn);
        if (null != editButton) {
            editButton.setOnClickListener(this::onEditButtonClick);
        }

        //--------- collage/combination button
        findViewById(R.id.rlt_main_collage_btn).setOnClickListener(this::onCollageButtonClick);

        //--------- meme button
        findViewById(R.id.rlt_main_meme_btn).setOnClickListener(v -> openMakeMeme());

        //---------- frame btn
        findViewById(R.id.rlt_main_frame_btn).setOnClickListener(this::onFramesButtonClick);

        //----------- favorite item
        RecyclerView favoriteRcv = findViewById(R.id.rcv_main_favorite_list);
        if (null != favoriteRcv) {
            int paddingFavorite = (int) getResources().getDimension(R.dimen.padding_main_frame_list);
            // The strip always shows FavoriteDefaults.items, while a click resolves its target
            // from FavoritesHolder.items.
            final StickerGridAdapter favoriteAdapter = new StickerGridAdapter(FavoriteDefaults.items, this, R.layout.item_frame_main);
            favoriteAdapter.setHorizontal(true);
            favoriteAdapter.setItemClickListener(new StickerGridAdapter.ItemClickListener() {
                @Override
                public void onItemClick(StickerItem item, int position) {

                    resetSelection();
                    //------ set sticker path for next activity
                    sourceTag = "OurFavorite";
                    final List<FavoriteItem> favoriteDisplayList = FavoritesHolder.items;
                    // A full holder maps position to position. Example: 6 defaults and 6 holder
                    // items, so a tap on position 2 uses holder entry 2's path and position. With
                    // 1 default and 1 holder item this first branch wins over the single-item one.
                    final boolean favoriteCanLoad = null != favoriteDisplayList && favoriteDisplayList.size() >= FavoriteDefaults.items.size();
                    if (favoriteCanLoad) {
                        selectedSticker = FavoritesHolder.items.get(position).getPath();
                        stickerPos = FavoritesHolder.items.get(position).getPosition();
                        requestPick(123);
                    } else if (null != favoriteDisplayList && favoriteDisplayList.size() == 1) {
                        // case sticker, frame
                        selectedSticker = FavoritesHolder.items.get(0).getPath();
                        //-------- for drawable sticker, it can loaded by position
                        if (FavoritesHolder.loadByPosition) {
                            stickerPos = position;
                        }
                        requestPick(123);
                    } else {
                        // case default frame
                        frameRes = position;
                        frameType = 0;
                        frameSticker = "_default_frame";
                        requestPick(123);

                    }

                }
            });
            favoriteRcv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            favoriteRcv.addItemDecoration(new ListSpacingDecoration(paddingFavorite, 1));
            favoriteRcv.setAdapter(favoriteAdapter);
        }

        // Checked once at creation. The sponsored section is replaced by a looping animation and a
        // notice, and it does not come back if the network returns later.
        if (!AppUtils.isNetworkAvailable(this)) {
            // offline: hide sponsored section and show the no connection notice
            final View sponsoredLayout = findViewById(R.id.ll_main_sponsored);
            final TextView sponsoredText = findViewById(R.id.txt_main_sponsored);
            sponsoredText.setVisibility(View.GONE);
            sponsoredLayout.setVisibility(View.GONE);

            final LottieAnimationView noInternet = findViewById(R.id.lav_main_no_internet_connect);
            noInternet.setVisibility(View.VISIBLE);
            noInternet.setAnimation("no.json");
            noInternet.loop(true);
            noInternet.playAnimation();

            final TextView noInternetTxt = findViewById(R.id.txt_main_no_internet_connect);
            noInternetTxt.setVisibility(View.VISIBLE);
        }

        // The bar stays hidden until setupNavigation has wired its buttons and assigned the
        // containers.
        hideNavigationBar();

        LinearLayout bottomPanel = findViewById(R.id.ll_main_bottom_panel);
        // The bottom panel's bottom margin is set from this dimension. The other margins are set
        // to 0.
        int bottomMargin = (int) getResources().getDimension(R.dimen.disable_social_margin_bottom_main);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomPanel.getLayoutParams();
        params.setMargins(0, 0, 0, bottomMargin);
        bottomPanel.setLayoutParams(params);

        //--------- setup bottom menu
        setupNavigation();
        // Shown once its tabs are set up: the social tabs are reached from it.
        showNavigationBar();

        // The tutorial and the launch intent run last, once every view and listener they use is
        // ready.
        showTutorial();

        handleLaunchIntent();
    }


    @Override
    protected void onDestroy() {

        // Non-null only when onCreate registered the receiver for catalog status 0.
        if (catalogReceiver != null) {
            unregisterReceiver(catalogReceiver);
        }

        // Only with a session: detaches the profile listener, then drops notifications older than
        // the session's time-to-live.
        if (null != UserSession.session) {
            //------- clear value event listener
            removeProfileListener();

            //-------- prune notification list
            int notificationSize = UserSession.session.notificationsList.size();

            boolean shouldUpdate = false;

            // Walks backwards so that remove(i) never shifts an entry not yet visited. Entries
            // with dateTime 0 or less are always kept.
            for (int i = notificationSize - 1; i >= 0; i--) {
                Notification notification = UserSession.session.notificationsList.get(i);

                if (notification.getDateTime() > 0) {
                    long notificationAge = System.currentTimeMillis() - notification.getDateTime();
                    // Example: with the current time 10,000, dateTime 2,000 and a TTL of 5,000,
                    // the age is 8,000, which is more than 5,000, so the entry is removed.
                    if (notificationAge > UserSession.getNotificationTtl()) {
                        UserSession.session.notificationsList.remove(i);
                        shouldUpdate = true;
                    }
                }
            }

            // The user is written back only when at least one entry was removed.
            if (shouldUpdate) {
                //------- save pruned notification list
                UserRepository.saveUser(UserSession.session);
            }
        }

        // Called after the cleanup, so the cleanup runs before the activity's own teardown.
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        // Pairs with onResume: the shimmer animates only while it is visible and the activity is
        // in the foreground.
        if (null != shimmerContainer && shimmerContainer.getVisibility() == View.VISIBLE) {
            shimmerContainer.stopShimmer();
        }
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is also passed to StoragePermissionHelper with its request code,
        // after the superclass call.
        StoragePermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != shimmerContainer && shimmerContainer.getVisibility() == View.VISIBLE) {
            shimmerContainer.startShimmer();
        }
    }

    /**
     * Every pick goes through the interstitial and the permission request before the image picker
     * opens.
     */
    public void requestPick(int requestCode) {
        requestPermissions(requestCode);
    }

    public void refreshFeeds() {
        SocialFeedFragment feed = FragmentNavigator.findFeedFragment(this);
        if (null != feed) {
            feed.resetFeed();
        }
    }

    /**
     * Must be called with a session present, because the check reads the session's user id. After
     * removal the field is nulled, so addProfileListener can attach again.
     */
    public void removeProfileListener() {
        //------ release
        if (null != profileListener && !TextUtils.isEmpty(UserSession.session.userId)) {
            UserRepository.removeUserListener(UserSession.session.userId, profileListener);
            profileListener = null;
        }
    }

    /**
     * Keeps the signed-in user's notifications (and followers, which others write) current; a new
     * unseen notification shows the feed badge and the snackbar.
     */
    public void addProfileListener() {
        // Does nothing without a session or when a listener is already attached, so repeated calls
        // never add a second listener.
        if (null == UserSession.session || null != profileListener) {
            return;
        }
        profileListener = UserRepository.addUserListener(UserSession.session.userId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);
                // Skips snapshots with no user and skips updates if the session ended before the
                // snapshot arrived.
                if (null == user || null == UserSession.session) {
                    return;
                }
                // The comparison must run before the local list is replaced. Example: 3 unseen
                // remotely against 2 locally means hasNew is true. Marking entries seen lowers the
                // count, so no badge is shown.
                boolean hasNew = countUnseen(user.notificationsList) > countUnseen(UserSession.session.notificationsList);
                UserSession.session.notificationsList = user.notificationsList;
                UserSession.session.followerList = user.followerList;
                SocialFeedFragment feed = FragmentNavigator.findFeedFragment(MainActivity.this);
                if (null != feed) {
                    // The feed's badge is updated on every change, but the bar badge and snackbar
                    // only when unseen entries increased.
                    feed.updateNotificationBadge();
                }
                if (hasNew) {
                    feedBadge.setVisibility(View.VISIBLE);
                    if (null != notificationSnackbar) {
                        notificationSnackbar.show();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Counts the entries whose seen flag is false. An empty list gives 0.
     */
    private static int countUnseen(List<Notification> notifications) {
        int unseen = 0;
        for (Notification notification : notifications) {
            if (!notification.seen) {
                unseen++;
            }
        }
        return unseen;
    }

    public void refreshLeaderBoard() {
        LeaderBoardFragment leaderBoardFragment = FragmentNavigator.findLeaderBoardFragment(this);
        if (null != leaderBoardFragment) {
            leaderBoardFragment.refreshTabs();
        }
    }

    /**
     * The page number is passed on to the leaderboard fragment, if one exists.
     */
    public void refreshLeaderBoardExcept(int pageNumber) {
        LeaderBoardFragment leaderBoardFragment = FragmentNavigator.findLeaderBoardFragment(this);
        if (null != leaderBoardFragment) {
            leaderBoardFragment.refreshTabsExcept(pageNumber);
        }
    }

    private boolean isMenuAvailable() {
        return false;
    }

    /**
     * Protected, so a subclass can return another container. openCollage and openGallery both
     * place their fragments in it.
     */
    protected int galleryContainerId() {
        return R.id.fml_main_gallery_fragment_container;
    }
}
