/*
 * Static helpers that open, find and close screens as fragments in a FragmentActivity's support
 * FragmentManager. Most show methods look up a fixed tag and, only when nothing is registered,
 * create the fragment, configure it and add it to the container under that tag; otherwise they
 * show the existing instance. Each find method reads the same tag as its show method. Comment,
 * user list, notification, showFragment and callback-profile screens are added untagged on every
 * call. The create callback methods build listeners that remove or hide a fragment and may request
 * an interstitial ad; the feed, leaderboard and profile ones also return a MainActivity host to
 * its home tab.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import session.UserSession;

import app.post.AppPrefs;
import app.profile.CommentFragment;
import app.profile.CreatePostFragment;
import app.profile.FullscreenImageFragment;
import app.profile.LeaderBoardFragment;
import app.profile.MakeMemeFragment;
import app.profile.MemeChooserFragment;
import app.profile.NotificationFragment;
import app.profile.ProfileEditFragment;
import app.profile.ProfileFragment;
import app.profile.SocialFeedFragment;
import app.profile.SocialRegisterFragment;
import app.profile.SocialUserListFragment;
import app.stickers.ui.BuyPremiumDialogFragment;
import app.stickers.ui.BuyPremiumFragment;
import app.stickers.ui.CollectionViewFragment;
import app.stickers.ui.FullscreenPreviewFragment;
import app.stickers.ui.PreviewThumbnailFragment;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.collage.CollageArtActivity;
import com.fennolor.art.studio.social.model.Config;
import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.Meme;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.sticker.StickerItem;

import com.photo.frame.ads.AdBannerHelper;

import java.util.ArrayList;
import java.util.List;

import gallery.GalleryFragment;

import media.ImageItem;

public class FragmentNavigator {



    /**
     * Called only from the collection close callback. The removal is committed first and the
     * interstitial requested afterwards; this path looks at adenabled alone and never at
     * UserSession.config, unlike the feed, leaderboard and profile callbacks.
     */
    private static void removeFragment(final FragmentActivity activity, final CollectionViewFragment frag, final boolean adenabled){
        activity.getSupportFragmentManager().beginTransaction().remove(frag).commit();
        if(adenabled) AdBannerHelper.showInterstitial(activity, null, AppPrefs.isDeviceRegistered(activity));
    }

    /**
     * Returns null when nothing is registered under the tag, and the cast throws
     * ClassCastException if some other fragment type holds it. Lookup is by exact string, so this
     * tag and the one in showBuyPremiumFragment must change together; the same pairing holds for
     * every find method here.
     */
    public static BuyPremiumFragment findBuyPremiumFragment(FragmentActivity activity) {
        return (BuyPremiumFragment)activity.getSupportFragmentManager().findFragmentByTag("BuyPremiumFragment");
    }


    public static MemeChooserFragment findChooseMemeFragment(FragmentActivity activity) {
        return (MemeChooserFragment)activity.getSupportFragmentManager().findFragmentByTag("ChooseMeme");
    }

    /**
     * Returns the collection screen while it is registered; once its close callback has removed it
     * through removeFragment, this returns null again.
     */
    public static CollectionViewFragment findCollectionFragment(FragmentActivity activity) {
        return (CollectionViewFragment)activity.getSupportFragmentManager().findFragmentByTag("CollectionFragmentTag");
    }

    /**
     * Finds only the feed added by showFeedFragment; feeds added through showFragment carry no tag
     * and are never returned here.
     */
    public static SocialFeedFragment findFeedFragment(FragmentActivity activity) {
        return (SocialFeedFragment)activity.getSupportFragmentManager().findFragmentByTag("FeedFragment");
    }


    /**
     * Null until showFullScreenSocial has added its fragment and that transaction has run, since
     * commit() only schedules the add.
     */
    public static FullscreenImageFragment findFullScreenSocialFragment(FragmentActivity activity) {
        return (FullscreenImageFragment)activity.getSupportFragmentManager().findFragmentByTag("FullScreenSocial");
    }

    public static FullscreenPreviewFragment findFullscreenFragment(FragmentActivity activity) {
        return (FullscreenPreviewFragment)activity.getSupportFragmentManager().findFragmentByTag("FullscreenFragmentTag");
    }

    /**
     * Because the gallery close callback hides rather than removes the fragment, this keeps
     * returning the hidden instance after the user closes it.
     */
    public static GalleryFragment findGalleryFragment(FragmentActivity activity) {
        return (GalleryFragment)activity.getSupportFragmentManager().findFragmentByTag("GalleryFragmentTag");
    }

    /**
     * Returns null again once the leaderboard's onComplete callback has removed the fragment.
     */
    public static LeaderBoardFragment findLeaderBoardFragment(FragmentActivity activity) {
        return (LeaderBoardFragment)activity.getSupportFragmentManager().findFragmentByTag("LeaderBoardFragment");
    }

    public static MakeMemeFragment findMakeMemeFragment(FragmentActivity activity) {
        return (MakeMemeFragment)activity.getSupportFragmentManager().findFragmentByTag("MakeMeme");
    }

    /**
     * Returns the post screen, whose listener may have been replaced by later showPostFragment
     * calls since it was created.
     */
    public static CreatePostFragment findPostFragment(FragmentActivity activity) {
        return (CreatePostFragment)activity.getSupportFragmentManager().findFragmentByTag("PostFragmentTag");
    }

    public static PreviewThumbnailFragment findPreviewThumbnailFragment(FragmentActivity activity) {
        return (PreviewThumbnailFragment)activity.getSupportFragmentManager().findFragmentByTag("PreviewThumbnailFragmentTag");
    }

    public static ProfileEditFragment findProfileEditingFragment(FragmentActivity activity) {
        return (ProfileEditFragment)activity.getSupportFragmentManager().findFragmentByTag("ProfileEditing");
    }

    /**
     * Matches only the instance showProfileFragment registers under this lowercase tag; the string
     * must stay identical there.
     */
    public static ProfileFragment findProfileFragment(FragmentActivity activity) {
        return (ProfileFragment)activity.getSupportFragmentManager().findFragmentByTag("profile_fragment");
    }


    /**
     * Returns the register screen added by showRegisterFragment, still carrying the login listener
     * from its first creation.
     */
    public static SocialRegisterFragment findRegisterFragment(FragmentActivity activity) {
        return (SocialRegisterFragment)activity.getSupportFragmentManager().findFragmentByTag("RegisterFragmentTag");
    }

    /**
     * When a dialog is already registered under the tag, no new instance is created and
     * containerId is not used; the existing instance is returned either way.
     */
    public static BuyPremiumDialogFragment showBuyPremiumDialog(FragmentActivity activity, int containerId) {
        FragmentManager fm = activity.getSupportFragmentManager();
        BuyPremiumDialogFragment buyPremiumFragment = (BuyPremiumDialogFragment) fm.findFragmentByTag("BuyPremiumDialogFragment");
        // findFragmentByTag sees only executed transactions, so two calls made before the first
        // commit runs can both take this branch and add two instances under the same tag.
        if (buyPremiumFragment == null) {
            buyPremiumFragment = BuyPremiumDialogFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(containerId, buyPremiumFragment, "BuyPremiumDialogFragment");
            // commit() schedules the transaction rather than running it, so the returned fragment
            // may not yet be attached or have a view when the caller receives it.
            ft.commit();
        } else {
            // show() reverses an earlier hide(); the fragment stays in the container it was first
            // added to, whatever containerId this call passes.
            activity.getSupportFragmentManager().beginTransaction().show(buyPremiumFragment).commit();
        }

        return buyPremiumFragment;
    }

    /**
     * Same find-or-create flow as showBuyPremiumDialog but with its own tag and class, so both
     * premium screens can be registered at the same time.
     */
    public static BuyPremiumFragment showBuyPremiumFragment(FragmentActivity activity, int containerId) {
        FragmentManager fm = activity.getSupportFragmentManager();
        BuyPremiumFragment buyPremiumFragment = (BuyPremiumFragment) fm.findFragmentByTag("BuyPremiumFragment");
        if (buyPremiumFragment == null) {
            buyPremiumFragment = new BuyPremiumFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(containerId, buyPremiumFragment, "BuyPremiumFragment");
            ft.commit();
        } else {
            activity.getSupportFragmentManager().beginTransaction().show(buyPremiumFragment).commit();
        }

        return buyPremiumFragment;
    }

    /**
     * memes and memeMode are set only on a newly created chooser; an existing one is shown with
     * its earlier list and mode, so new data needs the old instance removed first.
     */
    public static MemeChooserFragment showChooseMeme(FragmentActivity activity, int containerId, List<Meme>memes, boolean memeMode) {
        FragmentManager fm = activity.getSupportFragmentManager();
        MemeChooserFragment memeChooserFragment = (MemeChooserFragment) fm.findFragmentByTag("ChooseMeme");
        if (memeChooserFragment == null) {
            memeChooserFragment = new MemeChooserFragment();
            memeChooserFragment.setMemes(memes);
            memeChooserFragment.setMemeMode(memeMode);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(containerId, memeChooserFragment, "ChooseMeme");
            ft.commit();
        } else {
            activity.getSupportFragmentManager().beginTransaction().show(memeChooserFragment).commit();
        }

        return memeChooserFragment;
    }

    /**
     * Adds the meme screen (tag "MakeMeme") with the template lists. Its type tiles open the
     * chooser in the same container, on top of it.
     */
    public static void showMakeMemeFragment(FragmentActivity activity, int containerId, ArrayList<Meme> memes, ArrayList<Meme> trolls) {
        // Unlike the other show methods this returns nothing; callers that need the instance look
        // it up with findMakeMemeFragment, which uses the same tag.
        FragmentManager fm = activity.getSupportFragmentManager();
        MakeMemeFragment makeMemeFragment = (MakeMemeFragment) fm.findFragmentByTag("MakeMeme");
        if (makeMemeFragment == null) {
            makeMemeFragment = new MakeMemeFragment();
            Bundle args = new Bundle();
            // The lists and container id go through the argument Bundle rather than setters, so
            // they stay with the fragment if the FragmentManager recreates it;
            // putParcelableArrayList requires the Meme lists to be ArrayLists of Parcelable items.
            args.putParcelableArrayList("memeList", memes);
            args.putParcelableArrayList("trollList", trolls);
            args.putInt("layoutId", containerId);
            makeMemeFragment.setArguments(args);
            fm.beginTransaction().add(containerId, makeMemeFragment, "MakeMeme").commit();
        } else {
            fm.beginTransaction().show(makeMemeFragment).commit();
        }
    }

    /**
     * The close listener is set only on a new instance, so an existing fragment keeps the adenabled
     * value it was created with.
     */
    public static CollectionViewFragment showCollectionFragment(FragmentActivity activity,  int containerId, boolean adenabled) {
        FragmentManager fm = activity.getSupportFragmentManager();
        CollectionViewFragment collectionViewFragment = (CollectionViewFragment)fm.findFragmentByTag("CollectionFragmentTag");
        if(collectionViewFragment == null) {
            collectionViewFragment = new CollectionViewFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(containerId, collectionViewFragment,"CollectionFragmentTag");
            ft.commit();
            // Setting the listener after commit() still happens before the transaction runs,
            // because commit() only schedules it.
            collectionViewFragment.setListener(createCollectionCallback(activity, collectionViewFragment, adenabled));
        }
        else {
            activity.getSupportFragmentManager().beginTransaction().show(collectionViewFragment).commit();
        }

        return collectionViewFragment;
    }

    public static CommentFragment showCommentFragment(
            FragmentActivity activity, int containerId, int registerContainerId, Post post, int postPosition, List<String>highlightedCommentIds,
                                                 boolean isFromFeed) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // A new untagged CommentFragment is built on every call, so repeated calls stack instances
        // in the container and no find method can return them.
        CommentFragment commentFragment = CommentFragment.newInstance();
        // UserSession.session is read at call time, so the fragment receives whatever session
        // object is current when the screen opens.
        commentFragment.setPost(post, UserSession.session, postPosition);
        commentFragment.setHighlightedCommentIds(highlightedCommentIds);
        commentFragment.setContainerId(containerId);
        commentFragment.setRegisterContainerId(registerContainerId);

        commentFragment.setFromFeed(isFromFeed);

        FragmentTransaction finalTransaction = fm.beginTransaction();
        finalTransaction.add(containerId, commentFragment);
        finalTransaction.commit();

        return commentFragment;
    }

    /**
     * Adds the caller's feed instance with no tag and no listener, so findFeedFragment will not
     * see it and createFeedCallback's back handling is not attached; any configuration must happen
     * before this call.
     */
    public static void showFragment(final FragmentActivity activity, int containerId, SocialFeedFragment fragment) {

        FragmentTransaction finalTransaction = activity.getSupportFragmentManager().beginTransaction();
        finalTransaction.add(containerId, fragment);
        finalTransaction.commit();

    }

    /**
     * Every setting is applied only on first creation; later calls ignore all
     * arguments except activity. Hash tags are always enabled here.
     */
    public static SocialFeedFragment showFeedFragment(final FragmentActivity activity, int containerId, int registerContainerId, boolean adEnabled, boolean hasNotificationBadge,
                                              HashTagCategory category, int listType, int feedType, String title, String hashTag) {
        FragmentManager fm = activity.getSupportFragmentManager();
        SocialFeedFragment feedFragment = (SocialFeedFragment)fm.findFragmentByTag("FeedFragment");
        if( feedFragment == null) {
            feedFragment = new SocialFeedFragment();
            feedFragment.setContainerId(containerId);
            feedFragment.setShowNotificationBadge(hasNotificationBadge);

            feedFragment.setRegisterContainerId(registerContainerId);

            feedFragment.setCategory(category, listType);
            feedFragment.setHashTag(hashTag);
            feedFragment.setFeedType(feedType);
            feedFragment.setTitle(title);
            feedFragment.setHashTagsEnabled(true);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(containerId, feedFragment, "FeedFragment");
            // The listener's back handling removes this fragment and may request an interstitial;
            // adEnabled matters only while UserSession.config is still null when the user goes
            // back.
            feedFragment.setFeedListener(createFeedCallback(activity, feedFragment, adEnabled));
            ft.commit();
        }
        else {
            activity.getSupportFragmentManager().beginTransaction().show(feedFragment).commit();
        }

        return feedFragment;
    }

    /**
     * containerId is also the image id. imageUrl applies only when the
     * fragment is first created.
     */
    public static FullscreenImageFragment showFullScreenSocial(FragmentActivity activity, int containerId, String imageUrl) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FullscreenImageFragment fullscreenImageFragment = (FullscreenImageFragment)fm.findFragmentByTag("FullScreenSocial");
        if(fullscreenImageFragment == null) {
            fullscreenImageFragment = new FullscreenImageFragment();
            fullscreenImageFragment.setImageId(containerId);
            fullscreenImageFragment.setImageUrl(imageUrl);

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(containerId, fullscreenImageFragment, "FullScreenSocial");
            ft.commit();
        }
        else {
            activity.getSupportFragmentManager().beginTransaction().show(fullscreenImageFragment).commit();
        }

        return fullscreenImageFragment;
    }


    /**
     * containerId doubles as the share id. items and position reach only a newly created preview;
     * an existing one keeps its earlier list and position.
     */
    public static FullscreenPreviewFragment showFullscreenFragment( final FragmentActivity activity, final int containerId, ArrayList<ImageItem> items, int position) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FullscreenPreviewFragment fullscreenFragment = (FullscreenPreviewFragment)fm.findFragmentByTag("FullscreenFragmentTag");
        if(fullscreenFragment ==null) {
            fullscreenFragment =  FullscreenPreviewFragment.newInstance();
            fullscreenFragment.setInitialPosition(position);
            fullscreenFragment.setItems(items);
            fullscreenFragment.setShareId(containerId);

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(containerId, fullscreenFragment,"FullscreenFragmentTag");
            ft.commit();
        } else {
            activity.getSupportFragmentManager().beginTransaction().show(fullscreenFragment).commit();
        }
        return fullscreenFragment;
    }

    public static GalleryFragment showGalleryFragment(FragmentActivity activity, int containerId, boolean adenabled) {
        FragmentManager fm = activity.getSupportFragmentManager();
        GalleryFragment galleryFragment = (GalleryFragment)fm.findFragmentByTag("GalleryFragmentTag");
        if(galleryFragment == null) {
            galleryFragment = new GalleryFragment();

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(containerId, galleryFragment, "GalleryFragmentTag");
            ft.commit();
            // Closing the gallery hides it instead of removing it, so the tag stays registered and
            // a later call takes the else branch, showing the same instance with its original
            // listener and adenabled.
            galleryFragment.setListener(createGalleryCallback(activity, galleryFragment, adenabled));
        }
        else {
            activity.getSupportFragmentManager().beginTransaction().show(galleryFragment).commit();
        }

        return galleryFragment;
    }


    /**
     * The callback is always built with adenabled set to true, so the interstitial is
     * attempted on completion whenever no remote config is loaded.
     */
    public static LeaderBoardFragment showLeaderBoardFragment(final FragmentActivity activity, int containerId, int registerContainerId) {
        FragmentManager fm = activity.getSupportFragmentManager();
        LeaderBoardFragment leaderBoardFragment = (LeaderBoardFragment)fm.findFragmentByTag("LeaderBoardFragment");
        if(leaderBoardFragment == null) {
            leaderBoardFragment = new LeaderBoardFragment();

            leaderBoardFragment.setContainerId(containerId);
            leaderBoardFragment.setRegisterContainerId(registerContainerId);

         // The listener is attached before the add is committed, and its onComplete reads
         // UserSession.config at close time, so a config loaded after the screen opened still
         // decides the ad.
         leaderBoardFragment .setListener(createLeaderBoardCallback(activity, leaderBoardFragment, true));

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(containerId, leaderBoardFragment, "LeaderBoardFragment");
            ft.commit();
        }
        else {
            activity.getSupportFragmentManager().beginTransaction().show(leaderBoardFragment).commit();
        }

        return leaderBoardFragment;
    }

    public static SocialUserListFragment showUserListFragment( FragmentActivity activity, int containerId, final int registerContainerId, List<String> userIds, List<String> highlightIds, boolean fullscreen) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // The casts require the caller to pass ArrayList instances or null; any other List
        // implementation throws ClassCastException here. Each call adds another untagged fragment.
        SocialUserListFragment userListFragment = SocialUserListFragment.newInstance((ArrayList<String>)userIds,(ArrayList<String>) highlightIds, containerId, registerContainerId, fullscreen);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(containerId, userListFragment);
        ft.commit();
        return userListFragment;

    }



    /**
     * The fragment is untagged, so each call adds another.
     */
    public static NotificationFragment showNotificationFragment(FragmentActivity activity, int containerId, int registerContainerId, boolean compactPadding) {
        FragmentManager fm = activity.getSupportFragmentManager();

        NotificationFragment notificationFragment = new NotificationFragment();
        notificationFragment.setContainerId(containerId);
        notificationFragment.setRegisterContainerId(registerContainerId);
        notificationFragment.setCompactPadding(compactPadding);
        FragmentTransaction ft = fm.beginTransaction();

        ft.add(containerId, notificationFragment);
        ft.commit();

        return notificationFragment;
    }


    /**
     * Unlike the other arguments, the listener is also replaced on an existing fragment, so the
     * latest caller receives the callback. photoPath, eventLog and message apply only on
     * creation. newInstance takes eventLog before message, the reverse of this method's
     * parameter order.
     */
    public static CreatePostFragment showPostFragment(FragmentActivity activity, int containerId,
                                               String photoPath, String message,
                                               String eventLog,
                                               CreatePostFragment.OnPostCreatedListener listener) {
        FragmentManager fm = activity.getSupportFragmentManager();
        CreatePostFragment postFragment = (CreatePostFragment)fm.findFragmentByTag("PostFragmentTag");
        if(postFragment == null) {
            postFragment = CreatePostFragment.newInstance(photoPath, eventLog, message);
            postFragment.setListener(listener);

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(containerId, postFragment,"PostFragmentTag");
            ft.commit();
        }
        else {
            postFragment.setListener(listener);
            activity.getSupportFragmentManager().beginTransaction().show(postFragment).commit();
        }

        return postFragment;
    }

    public static PreviewThumbnailFragment showPreviewThumbnailFragment(FragmentActivity activity, int containerId, List<StickerItem> stickerList, int currentPosition, boolean isFrame) {
        FragmentManager fm = activity.getSupportFragmentManager();
        PreviewThumbnailFragment previewThumbnailFragment = (PreviewThumbnailFragment)fm.findFragmentByTag("PreviewThumbnailFragmentTag");
        if(previewThumbnailFragment == null) {
            // currentPosition, isFrame and stickerList reach only a newly created fragment; an
            // existing one is shown with its earlier stickers and position.
            previewThumbnailFragment = PreviewThumbnailFragment.newInstance(currentPosition, isFrame);
            previewThumbnailFragment.setStickers(stickerList);

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(containerId, previewThumbnailFragment, "PreviewThumbnailFragmentTag");
            ft.commit();
        }
        else {
            activity.getSupportFragmentManager().beginTransaction().show(previewThumbnailFragment).commit();
        }

        return previewThumbnailFragment;
    }

    /**
     * containerId is also the argument to newInstance. On an existing fragment the listener is not
     * replaced.
     */
    public static ProfileEditFragment showProfileEditing(FragmentActivity activity, int containerId, ProfileEditFragment.OnResultListener listener) {
        FragmentManager fm = activity.getSupportFragmentManager();
        ProfileEditFragment profileEditFragment = (ProfileEditFragment)fm.findFragmentByTag("ProfileEditing");
        if(profileEditFragment == null) {
            profileEditFragment = ProfileEditFragment.newInstance(containerId);
            profileEditFragment.setResultListener(listener);

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(containerId, profileEditFragment, "ProfileEditing");
            ft.commit();
        }
        else {
            activity.getSupportFragmentManager().beginTransaction().show(profileEditFragment).commit();
        }
        return profileEditFragment;
    }

    /**
     * Always creates a new, untagged ProfileFragment, so findProfileFragment will not return it.
     */
    public static ProfileFragment showProfileFragmentWithCallback(FragmentActivity activity, User user, String userId,
                                                                  int containerId,
                                                                  int registerContainerId,
                                                                  AdBannerHelper adBannerHelper,
                                                                  boolean adenabled,
                                                                  boolean fromAlbumCover, ProfileFragment.CloseListener closeListener) {
        FragmentManager fm = activity.getSupportFragmentManager();
        ProfileFragment profileFragment = new ProfileFragment();
        // init receives user and userId exactly as passed; showProfileFragment instead takes the
        // id from user.userId.
        profileFragment.init(user, userId);
        profileFragment.setContainerId(containerId);
        profileFragment.setRegisterContainerId(registerContainerId);
        profileFragment.setEmbedded(fromAlbumCover);
        FragmentTransaction finalTransaction = fm.beginTransaction();
        finalTransaction.add(containerId, profileFragment);

        // A caller-supplied closeListener takes precedence; only when it is null does the default
        // callback remove this fragment, decide on an interstitial and switch a MainActivity host
        // to its home tab.
        if(closeListener==null) {
            closeListener = createProfileCallback(activity, profileFragment, adenabled);
        }
        profileFragment.setCloseListener(closeListener);

        finalTransaction.commit();
        return profileFragment;
    }

    public static ProfileFragment showProfileFragment(final FragmentActivity activity, User user,  int containerId, int registerContainerId, final boolean adenabled, boolean hideBackButton ) {
        FragmentManager fm = activity.getSupportFragmentManager();
        ProfileFragment profileFragment = (ProfileFragment)fm.findFragmentByTag("profile_fragment");
        if ( profileFragment == null) {
            profileFragment = new ProfileFragment();
            // user must be non-null because its userId is read here, but only when no profile is
            // registered yet; on reuse user, containerId and hideBackButton are all ignored.
            profileFragment.init(user, user.userId);
            profileFragment.setContainerId(containerId);
            profileFragment.setRegisterContainerId(registerContainerId);
            profileFragment.setHideBackButton(hideBackButton);

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(containerId, profileFragment, "profile_fragment");
            profileFragment.setCloseListener(createProfileCallback(activity, profileFragment, adenabled));
            ft.commit();
        }
        else {
            activity.getSupportFragmentManager().beginTransaction().show(profileFragment).commit();
        }

        return profileFragment;
    }

    public static SocialRegisterFragment showRegisterFragment(FragmentActivity activity, SocialRegisterFragment.LoginListener listener, int containerId) {
        FragmentManager fm = activity.getSupportFragmentManager();
        SocialRegisterFragment registerFragment = (SocialRegisterFragment)fm.findFragmentByTag("RegisterFragmentTag");
        if(registerFragment == null) {
            registerFragment = new SocialRegisterFragment();
            // The login listener is set only on creation; a reused fragment keeps the listener
            // from the first call, whereas showPostFragment replaces its listener each time.
            registerFragment.setLoginListener(listener);

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(containerId, registerFragment,"RegisterFragmentTag");
            ft.commit();
        }
        else {
            activity.getSupportFragmentManager().beginTransaction().show(registerFragment).commit();
        }

        return registerFragment;
    }

    /**
     * Wraps removeFragment so closing removes the collection screen and, when adenabled, requests
     * an interstitial; the flag is captured when the callback is built.
     */
    public static CollectionViewFragment.OnCloseListener createCollectionCallback(final FragmentActivity activity, final CollectionViewFragment frag, final boolean adenabled) {

        return new CollectionViewFragment.OnCloseListener(){
            @Override
            public void onFinished() {
                removeFragment(activity, frag, adenabled);
            }
        };
    }



    public static SocialFeedFragment.FeedListener createFeedCallback(final FragmentActivity activity, final SocialFeedFragment fragment, final boolean adenabled){

        return new SocialFeedFragment.FeedListener(){

            @Override
            public void onPostsLoaded(List<Post> postList)  {
            }

            @Override
            public void onBackRequested(boolean postsChanged) {

                // Removal is committed first, then the ad decision, then the home-tab switch, so
                // the interstitial is requested after the feed's removal has been scheduled.
                activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                // Once the remote config is loaded it decides instead of the caller's flag
                Config config = UserSession.config;
                // Example: config loaded with showAdsSocialFeed false and adenabled true gives no
                // ad; config null with adenabled true gives an ad.
                if (config != null ? config.showAdsSocialFeed : adenabled) {
                    AdBannerHelper.showInterstitial(activity, null, AppPrefs.isDeviceRegistered(activity));
                }

                // Any other FragmentActivity host gets only the removal and the possible ad; the
                // home-tab switch needs a MainActivity.
                if (activity instanceof MainActivity)  {
                    ((MainActivity)activity).showHomeTab();
                }
            }
        };
    }


    public static GalleryFragment.GalleryListener createGalleryCallback(final FragmentActivity activity, final GalleryFragment fragment, final boolean enabled){

        return new GalleryFragment.GalleryListener() {
            @Override
            public void onClose() {
                // hide() keeps the fragment, its state and this listener in the manager, which is
                // why showGalleryFragment later finds and shows the same instance.
                activity.getSupportFragmentManager().beginTransaction().hide(fragment).commit();
                if(enabled) {
                    AdBannerHelper.showInterstitial(activity, null, AppPrefs.isDeviceRegistered(activity));
                }
            }

            @Override
            public void onCollageCreate(long[] selectedIDs, int[] selectedOrientations, boolean scrapBook, boolean shapeFrame) {
                // Selected ids and orientations travel as parallel arrays under the keys
                // CollageArtActivity reads; the result comes back to the host activity, whose
                // result handling must check the same request code 404.
                Intent intent = new Intent(activity, CollageArtActivity.class);
                intent.putExtra("photo_id_list", selectedIDs);
                intent.putExtra("photo_orientation_list", selectedOrientations);
                intent.putExtra("is_scrap_book", scrapBook);
                intent.putExtra("is_shape", shapeFrame);
                activity.startActivityForResult(intent, 404);
            }
        };
    }

    public static LeaderBoardFragment.LeaderBoardListener createLeaderBoardCallback(final FragmentActivity activity, final LeaderBoardFragment fragment, final boolean adenabled){

        return new LeaderBoardFragment.LeaderBoardListener() {
            @Override
            public void onComplete() {
                activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                Config config = UserSession.config;
                // Each close callback reads its own Config flag: feed, leaderboard or profile. All
                // are read when the callback fires, not when the screen opens.
                if (config != null ? config.showAdsSocialLeaderBoard : adenabled) {
                    AdBannerHelper.showInterstitial(activity, null, AppPrefs.isDeviceRegistered(activity));
                }

                if (activity instanceof MainActivity)  {
                    ((MainActivity)activity).showHomeTab();
                }
            }
        };
    }


    public static ProfileFragment.CloseListener createProfileCallback(final FragmentActivity activity, final ProfileFragment fragment, final boolean adenabled ){
        return new ProfileFragment.CloseListener() {
            @Override
            public void onClose() {
                // The same callback serves both profile show methods and removes the exact
                // instance it was built with, which for untagged profiles is the only handle to
                // it.
                activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                Config config = UserSession.config;
                if (config != null ? config.showAdsSocialProfile : adenabled) {
                    AdBannerHelper.showInterstitial(activity, null, AppPrefs.isDeviceRegistered(activity));
                }

                if (activity instanceof MainActivity)  {
                    ((MainActivity)activity).showHomeTab();
                }
            }
        };
    }

    /**
     * Returns the instance showBuyPremiumDialog registered, or null before it has been added or
     * after it has been removed.
     */
    public static BuyPremiumDialogFragment findBuyPremiumDialogFragment(FragmentActivity activity) {
        return (BuyPremiumDialogFragment)activity.getSupportFragmentManager().findFragmentByTag("BuyPremiumDialogFragment");
    }


}
