/*
 * Shows the image the editor just saved and offers ways to share it, return to editing or browse
 * the collection. onCreate reads the intent extras into imageUri, twitterMessage, saveMessage and,
 * for non-local images only, a one-item imageItems list. Every share path then sends imageUri
 * through an ACTION_SEND intent. Taps reach myClickHandler, which dispatches on the view id and
 * routes most actions through AdBannerHelper.showInterstitial together with the registration flag
 * from AppPrefs. The fullscreen preview, collection, post, register and premium screens are
 * fragments placed in this layout's containers, and onBackPressed closes whichever is visible
 * before leaving the activity.
 */
package com.fennolor.art.studio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.profile.CreatePostFragment;
import app.profile.SocialRegisterFragment;

import app.post.AppPrefs;
import app.post.SocialUtils;

import cas2.waterfall.photo.editor.R;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.fennolor.art.studio.social.model.User;
import com.photo.frame.ads.AdBannerHelper;

import java.io.File;
import java.util.ArrayList;

import util.AppUtils;

import bitmaps.BitmapLoader;

import app.share.TwitterShareHelper;

import app.stickers.ui.BuyPremiumFragment;
import app.stickers.ui.CollectionViewFragment;
import app.stickers.ui.FullscreenPreviewFragment;

import app.ui.FragmentNavigator;

import media.ImageItem;

import analytics.Analytics;
import session.UserSession;

public class SaveActivity extends AppCompatActivity {
    /**
     * Image sent by every share path: built by AppUtils.getUriForFile for local files, parsed
     * directly from the path extra otherwise, and still null when the intent carried no extras.
     */
    private Uri imageUri;
    /**
     * Request code for the Instagram share, which is started for a result; onActivityResult
     * matches it to show an interstitial when the user comes back.
     */
    int shareRequestCode = 335;
    /**
     * Text from the twitter_message extra, attached to the image by both the Twitter and the
     * Instagram shares.
     */
    String twitterMessage;
    private String saveMessage;
    /**
     * Built only for non-local images, as a single item at index 0; openFullscreen needs it to be
     * non-null.
     */
    private ArrayList<ImageItem> imageItems;

    /**
     * Resolves the app's label through its string resource id; the share caption in myClickHandler
     * uses it.
     */
    public static String getAppName(Context context) {
        return context.getString(context.getApplicationInfo().labelRes);
    }

    /**
     * Sends the image and caption only to the WhatsApp package. If no activity accepts the intent,
     * startActivity throws, and the catch shows a centered toast instead. The event is logged only
     * after startActivity returned, so a failed launch logs nothing.
     */
    private void shareToWhatsapp(String message) {
        boolean sharedSuccessfully = false;
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_SEND);
            // From API 24 the receiving app needs read permission on the content URI; setFlags
            // replaces any flags set earlier on the intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.setPackage("com.whatsapp");
            startActivity(intent);
            sharedSuccessfully = true;
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, this.getString(R.string.no_whatsapp_app), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
        if (sharedSuccessfully)
            Analytics.logEvent(this, "ShareMethod", "Whatsapp");
    }

    /**
     * Same flow as shareToWhatsapp, but it sends no caption text and targets the Facebook package.
     */
    private void shareToFacebook() {
        boolean sharedSuccessfully = false;
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setPackage("com.facebook.katana");
            startActivity(intent);
            sharedSuccessfully = true;
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, this.getString(R.string.no_face_app), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
        if (sharedSuccessfully)
            Analytics.logEvent(this, "ShareMethod", "Facebook");
    }

    /**
     * Checks that the app is installed before launching instead of catching a failed launch, and
     * logs only when TwitterShareHelper reports success.
     */
    private void shareToTwitter() {
        if (AppUtils.isAppInstalled(getString(R.string.twitter_package), this)) {
            if (TwitterShareHelper.shareImage(this, twitterMessage, imageUri))
                Analytics.logEvent(this, "ShareMethod", "Twitter");
        } else {
            Toast toast = Toast.makeText(this, this.getString(R.string.save_image_no_twitter_app), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
    }

    /**
     * Finishing first and adding CLEAR_TOP returns to a MainActivity already in the task and
     * closes whatever sits above it, instead of stacking a new one.
     */
    private void goToHome() {
        finish();
        Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainActivityIntent);
    }

    /**
     * Same return path as goToHome, with the openButton extra added for MainActivity.
     */
    private void openEditMore() {
        finish();
        Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainActivityIntent.putExtra("openButton", true);
        startActivity(mainActivityIntent);
    }

    private void openProfile(User user) {
        finish();
        Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainActivityIntent.putExtra("openProfile", true);
        startActivity(mainActivityIntent);
    }

    private void onFreestyleClick(View v) {
        openFullscreen();
    }

    /**
     * Does nothing for local files, because imageItems is built only for non-local paths; the
     * preview opens at index 0, the single item.
     */
    private void openFullscreen() {
        if (imageItems != null) {
            FragmentNavigator.showFullscreenFragment(this, R.id.fml_save_fullscreen, imageItems, 0);
        }
    }

    // Counts saved images and asks for a rating once the threshold is reached
    private void showRatingPrompt(boolean allowToShow) {
        // Once either rating button has been tapped, the hidden flag is set and nothing below runs
        // on any later visit.
        if (!AppPrefs.isRatingHidden(this)) {
            // The stored count grows only when allowToShow is true; otherwise it is only read. For
            // example, with a threshold of 3 the third save raises the count to 3 and shows the
            // prompt, and every later visit shows it too until a button hides it.
            int saveCount = AppPrefs.getSaveImage(this);
            if (allowToShow)
                AppPrefs.setSaveImage(this, ++saveCount);
            if (saveCount >= UserSession.getRatingThreshold()) {
                final LottieAnimationView animView = findViewById(R.id.lav_save_rating);
                animView.setAnimation("5stars.json");
                animView.loop(true);
                animView.setScale(0.2f);
                animView.playAnimation();

                TextView txtRatingTitle = findViewById(R.id.txt_save_social_help_rating_title);
                // Fills the title template with the app title after its spaces are removed.
                txtRatingTitle.setText(String.format(getString(R.string.save_help_rating_title), getString(R.string.main_title).replace(" ", "")));
                final LinearLayout helpRatingLayout = findViewById(R.id.ll_save_help_rating);
                helpRatingLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.txt_save_social_rating).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        helpRatingLayout.setVisibility(View.GONE);
                        animView.cancelAnimation();
                        // Both buttons hide the prompt for good; only this one also opens the
                        // store listing.
                        AppUtils.openStore(SaveActivity.this);
                        AppPrefs.setRatingHidden(SaveActivity.this, true);
                        Analytics.logRating(SaveActivity.this, false, true);
                    }
                });
                findViewById(R.id.txt_save_social_rating_no_thanks).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        helpRatingLayout.setVisibility(View.GONE);
                        animView.cancelAnimation();
                        AppPrefs.setRatingHidden(SaveActivity.this, true);
                        Analytics.logRating(SaveActivity.this, false, false);
                    }
                });
                // This flag records that the prompt-shown event was already logged, so the event
                // is sent once even though the prompt can appear on many visits.
                if (!AppPrefs.shouldShowHelpRate(this)) {
                    AppPrefs.setShowHelpRate(this, true);
                    Analytics.logRating(this, true, false);
                }
            }
        }
    }

    public void openGallery() {
        Analytics.logScreen(this, "Share-Collection");
        FragmentNavigator.showCollectionFragment(this, R.id.fml_save_gallery_fragment_container, false);
    }

    public void myClickHandler(View view) {
        // The caption has two blank lines, the created-with text and the app label, followed by
        // the store listing for this package name. Only the WhatsApp branch uses it.
        String message = "\n\n" + this.getString(R.string.save_image_created) + " " + getAppName(this) + ".\n\n https://play.google.com/store/apps/details?id=" + this.getPackageName();
        int id = view.getId();
        if (id == R.id.share_image_whatsapp) {
            // The share runs as the callback given to the interstitial helper along with the
            // registration flag. The Facebook, Twitter, home and edit-more branches follow the
            // same pattern.
            AdBannerHelper.showInterstitial(this, () -> shareToWhatsapp(message), AppPrefs.isDeviceRegistered(this));
        } else if (id == R.id.share_image_instagram) {
            boolean sharedSuccessfully = false;
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.putExtra(Intent.EXTRA_TEXT, twitterMessage);
                intent.setPackage("com.instagram.android");
                // Started for a result so that onActivityResult can show an interstitial on
                // return; logging and the catch work as in shareToWhatsapp.
                startActivityForResult(intent, shareRequestCode);
                sharedSuccessfully = true;
            } catch (Exception e) {
                Toast toast = Toast.makeText(this, this.getString(R.string.no_instagram_app_install), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
            }
            if (sharedSuccessfully)
                Analytics.logEvent(this, "ShareMethod", "Instagram");
        } else if (id == R.id.share_image_facebook) {
            AdBannerHelper.showInterstitial(this, () -> shareToFacebook(), AppPrefs.isDeviceRegistered(this));
        } else if (id == R.id.share_image_more) {
            boolean sharedSuccessfully = false;
            try {
                // Generic chooser: no package is set, so any app that accepts image/jpeg can
                // receive the image.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("image/jpeg");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(intent, "Share"));
                sharedSuccessfully = true;
            } catch (Exception e) {
                Toast toast = Toast.makeText(this, this.getString(R.string.no_email_intent), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
            }
            if (sharedSuccessfully)
                Analytics.logEvent(this, "ShareMethod", "More");
        } else if (id == R.id.share_image_twitter) {
            AdBannerHelper.showInterstitial(this, () -> shareToTwitter(), AppPrefs.isDeviceRegistered(this));
        } else if (id == R.id.menu_back) {
            finish();
        } else if (id == R.id.menu_home) {
            Analytics.logScreen(this, "Share-Home");
            // Clears the shared current project before returning home.
            UserSession.currentProject = null;
            AdBannerHelper.showInterstitial(this, () -> goToHome(), AppPrefs.isDeviceRegistered(this));
        } else if (id == R.id.ll_save_social_gallery) {
            openGallery();
        } else if (id == R.id.ll_save_social_edit_more) {
            Analytics.logScreen(this, "Share-EditMore");
            AdBannerHelper.showInterstitial(this, () -> openEditMore(), AppPrefs.isDeviceRegistered(this));
        } else if (id == R.id.ll_save_social_post_feed) {
            // Posts the file path from the original intent rather than imageUri, with saveMessage
            // as the text; the callback passes the returned user on to openProfile.
            AppUtils.showCreatePost(this, getIntent().getStringExtra("imagePath"), R.id.fml_post_dialog_fragment, R.id.fml_save_register_fragment, saveMessage, "PostInSave", data -> openProfile(data));
        } else if (id == R.id.ll_save_buy_premium) {
            FragmentNavigator.showBuyPremiumFragment(this, R.id.fml_save_gallery_fragment_container);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == shareRequestCode) {
            // Passes no follow-up action, so nothing else runs after the interstitial.
            AdBannerHelper.showInterstitial(this, null, AppPrefs.isDeviceRegistered(this));
        }
    }

    @Override
    public void onBackPressed() {
        // The fullscreen preview is checked first, so it closes before any overlay beneath it.
        // After that, one visible fragment is handled in the order below, and only when none is
        // visible does the activity itself go back.
        FullscreenPreviewFragment fullscreenFragment = FragmentNavigator.findFullscreenFragment(this);
        if (fullscreenFragment != null && fullscreenFragment.isVisible()) {
            fullscreenFragment.dismissPreview();
            return;
        }
        SocialRegisterFragment registerFragment = FragmentNavigator.findRegisterFragment(this);
        CreatePostFragment postFragment = FragmentNavigator.findPostFragment(this);
        CollectionViewFragment collectionFragment = FragmentNavigator.findCollectionFragment(this);
        BuyPremiumFragment buyPremiumFragment = FragmentNavigator.findBuyPremiumFragment(this);
        if (collectionFragment != null && collectionFragment.isVisible()) {
            collectionFragment.onBackPressed();
        } else if (postFragment != null && postFragment.isVisible()) {
            postFragment.confirmDiscard();
        } else if (registerFragment != null && registerFragment.isVisible()) {
            registerFragment.closeFragment();
        } else if (buyPremiumFragment != null && buyPremiumFragment.isVisible()) {
            buyPremiumFragment.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String imageUrl;
        int orientationImage = 0;
        boolean allowedToShow = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);

        // Without an intent there is no image to show.
        if (getIntent() == null) {
            finish();
            return;
        }
        ImageView imageView = findViewById(R.id.imvSaveImage);
        Bundle bundle = getIntent().getExtras();
        // A bundle without imagePath finishes the activity, while a missing bundle falls through
        // to the launcher icon below.
        if (bundle != null) {
            imageUrl = bundle.getString("imagePath");
            if (imageUrl == null) {
                finish();
                return;
            }
            twitterMessage = bundle.getString("twitter_message");
            allowedToShow = bundle.getBoolean("is_save_image");
            // For local files Glide displays the image and the shares get its content URI;
            // imageItems stays null.
            if (SocialUtils.isLocalFile(imageUrl)) {
                Glide.with(this).asBitmap().load(Uri.fromFile(new File(imageUrl))).into(imageView);
                imageUri = AppUtils.getUriForFile(this, new File(imageUrl), false);
            } else {
                imageUri = Uri.parse(imageUrl);
                Bitmap bitmap = BitmapLoader.decodeUri(this, imageUri, 0, 1500);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setBackgroundColor(ContextCompat.getColor(this, R.color.place_holder_even));
                }
                orientationImage = bundle.getInt("orientationImage");
                imageItems = new ArrayList<>();
                imageItems.add(new ImageItem(this, orientationImage, imageUrl));
            }
            saveMessage = bundle.getString("saveMessage");
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // An inSampleSize of 4 decodes at a quarter of the width and height, so a 192-pixel
            // icon becomes 48 pixels.
            options.inSampleSize = 4;
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher, options);
            if (icon != null) {
                imageView.setImageBitmap(icon);
            }
        }
        // Runs on every path; when no bundle arrived, allowedToShow is still false, so the stored
        // save count is only read.
        showRatingPrompt(allowedToShow);

        FrameLayout sponsoredLayout = findViewById(R.id.ll_save_sponsored);
        // Registered devices get no banner, and the sponsored slot is removed from the layout.
        boolean hasPremiumSubscription = AppPrefs.isDeviceRegistered(this);
        if (hasPremiumSubscription)
            sponsoredLayout.setVisibility(View.GONE);
        else
            AdBannerHelper.loadBanner(this, sponsoredLayout, 2);

        findViewById(R.id.btn_freestyle).setOnClickListener(view -> onFreestyleClick(view));
        // The post-to-feed and buy-premium rows start hidden, so their branches in myClickHandler
        // run only if something makes those rows visible again.
        findViewById(R.id.ll_save_social_post_feed).setVisibility(View.GONE);
        findViewById(R.id.ll_save_buy_premium).setVisibility(View.GONE);
        String simpleTitle = getString(R.string.post_to_social) + " " + getString(R.string.main_title).replaceAll(" ", "");
        TextView txtSocialPost = findViewById(R.id.txt_save_social_post_feed);
        txtSocialPost.setText(simpleTitle);
    }
}
