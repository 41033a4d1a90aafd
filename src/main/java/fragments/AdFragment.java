/*
 * Builds an ad block fragment from its arguments and starts a native ad load into it when its view
 * is created. The factories store the layout ids, animation asset and flags in the arguments
 * Bundle, while showLoading, setBottomMargin and setLoadCallback set fields on the instance.
 * Because onCreateView reads loading and bottomMargin only once, those two setters must be called
 * before the view is built. The callback is read only when the load ends, so it can be set later.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.photo.frame.ads.AdBannerHelper;

import ads.BannerCallback;
import app.post.AppPrefs;
import cas2.waterfall.photo.editor.R;

/**
 * An ad block: a frame (layoutId) with a loading animation from the asset, and the ad card
 * (nativeLayoutId) that the native ad is loaded into. It tells the LoadCallback whether an ad came;
 * with hideOnFailure it hides itself when none did, as it does for premium users, who get no ad.
 */
public class AdFragment extends Fragment {
    /**
     * Read when the ad load finishes, not when it starts; null means no one is told.
     */
    private LoadCallback loadCallback;
    private boolean loading;
    private int bottomMargin;

    /** rectangle asks for a medium rectangle ad instead of a banner-sized one. */
    public static AdFragment newNativeInstance(int layoutId, String animationAsset, int nativeLayoutId, boolean hideOnFailure, boolean rectangle) {
        AdFragment fragment = new AdFragment();
        // Kept in the arguments Bundle so that onCreateView reads them back under the same keys.
        Bundle args = new Bundle();
        args.putInt("layoutId", layoutId);
        args.putString("animationAsset", animationAsset);
        args.putInt("nativeLayoutId", nativeLayoutId);
        args.putBoolean("hideOnFailure", hideOnFailure);
        args.putBoolean("rectangle", rectangle);
        fragment.setArguments(args);
        return fragment;
    }

    /** A medium rectangle ad block. */
    public static AdFragment newInstance(int layoutId, String animationAsset, int nativeLayoutId, boolean hideOnFailure) {
        return newNativeInstance(layoutId, animationAsset, nativeLayoutId, hideOnFailure, true);
    }

    public void setLoadCallback(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    /** Plays the loading animation until the ad load ends. */
    public void showLoading() {
        loading = true;
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        final View view = inflater.inflate(args.getInt("layoutId"), container, false);
        // Only a positive margin is applied; zero leaves the layout's own margin.
        if (bottomMargin > 0) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin = bottomMargin;
        }
        final LottieAnimationView animation = view.findViewById(R.id.lav_ads_loading);
        if (loading) {
            animation.setVisibility(View.VISIBLE);
            animation.setAnimation(args.getString("animationAsset"));
            animation.loop(true);
            animation.playAnimation();
        }
        ViewGroup adSlot = view.findViewById(R.id.fml_ads_container);
        // The card is inflated against the slot only for its layout params, then added by hand,
        // because attach is false.
        final ViewGroup adCard = (ViewGroup) inflater.inflate(args.getInt("nativeLayoutId"), adSlot, false);
        adSlot.addView(adCard);
        final boolean hideOnFailure = args.getBoolean("hideOnFailure");
        // 2 requests the rectangle size and 1 the smaller one; the last argument passes whether
        // AppPrefs marks the device as registered.
        AdBannerHelper.loadNative(getActivity(), adCard, args.getBoolean("rectangle") ? 2 : 1, new BannerCallback() {
            @Override
            public void onAdLoaded() {
                // Both outcomes stop and hide the animation, even when showLoading was never
                // called and it never started.
                animation.cancelAnimation();
                animation.setVisibility(View.GONE);
                if (loadCallback != null) {
                    loadCallback.onSuccess();
                }
            }

            @Override
            public void onAdFailed() {
                animation.cancelAnimation();
                animation.setVisibility(View.GONE);
                // Without hideOnFailure the empty frame stays on screen.
                if (hideOnFailure) {
                    view.setVisibility(View.GONE);
                }
                if (loadCallback != null) {
                    loadCallback.onFailure();
                }
            }
        }, AppPrefs.isDeviceRegistered(getActivity()));
        return view;
    }

    public interface LoadCallback {
        void onFailure();

        void onSuccess();
    }
}
