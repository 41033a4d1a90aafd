/*
 * Shows one image full screen from imageUrl and closes on its back button. setImageUrl must be
 * called before the view is created, because onCreateView hands the URL to Picasso, which shows
 * the same placeholder color while loading and on error. A MainActivity host has its navigation
 * bar hidden on open and shown again by navigateBack.
 */
package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cas2.waterfall.photo.editor.R;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.widget.TouchImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class FullscreenImageFragment extends Fragment {

    private String imageUrl;
    private TouchImageView imageView;
    private MainActivity activity;

    public FullscreenImageFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_social_fullscreen, container, false);
        imageView = root.findViewById(R.id.imv_fullscreen_social);
        RequestCreator requestCreator = Picasso.get().load(imageUrl);
        requestCreator.placeholder(R.color.place_holder_even)
                .error(R.color.place_holder_even);
        requestCreator.into(imageView);
        root.findViewById(R.id.imb_fullscreen_social_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack();
            }
        });
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            activity = (MainActivity) getActivity();
            activity.hideNavigationBar();
        }
        return root;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageId(int imageResId) {
    }

    /**
     * Removes this fragment through the host's fragment manager and returns true in every case;
     * getActivity must still be non-null when this runs.
     */
    public boolean navigateBack() {
        if (activity != null) {
            activity.showNavigationBar();
        }
        getActivity().getSupportFragmentManager().beginTransaction().remove(FullscreenImageFragment.this).commit();
        return true;
    }
}
