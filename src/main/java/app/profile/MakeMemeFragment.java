/*
 * Shows a two-column grid with Meme and Troll type tiles plus up to two templates from each list,
 * and sends the user into the frame editor from them. onCreateView reads the template lists,
 * header URL and container id from the arguments. It loads the banner with Picasso and builds the
 * picker and the grid. Tapping a template that is not yet downloaded downloads it. A downloaded
 * meme template opens the editor directly. A troll template is stored in selectedMeme and a
 * gallery pick starts; the picked image comes back through onActivityResult and the ImagePicker
 * callback. Each editor launch is passed as the continuation to AdBannerHelper.showInterstitial.
 */
package app.profile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import analytics.Analytics;
import network.FileDownloader;
import app.picker.ImagePicker;
import app.post.AppPrefs;
import app.social.list.MemeAdapter;
import app.ui.FragmentNavigator;
import util.AppUtils;
import decoration.GridSpacingDecoration;
import cas2.waterfall.photo.editor.R;
import com.fennolor.art.studio.activity.FrameEditorActivity;
import com.fennolor.art.studio.social.model.Meme;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.photo.frame.ads.AdBannerHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MakeMemeFragment extends Fragment implements MemeAdapter.MemeListener {
    private FragmentActivity activity;
    private ImagePicker imagePicker;
    /**
     * The troll template whose image pick is in progress. openEditor reads its file name, and it
     * is saved in the instance state so a recreated fragment still has it when the pick returns.
     */
    private Meme selectedMeme;
    /**
     * Full template lists from the arguments. The grid shows at most the first two of each, while
     * onMemeTypeClick passes the whole list on.
     */
    private ArrayList<Meme> memes, trolls;
    private MemeAdapter adapter;
    private int containerId;

    public MakeMemeFragment() {
        // Required empty public constructor
    }

    /**
     * The callback fires after handleResult has processed a gallery result. The picked path always
     * opens as a troll edit (isMeme false), which relies on onMemeClick having set selectedMeme.
     */
    private void setupImagePicker() {
        imagePicker = new ImagePicker(activity);
        imagePicker.setCallback(new ImagePicker.ImagePickerCallback() {
            @Override
            public void onImagePicked() {
                openEditorWithAd(imagePicker.selectedPath, false);
            }
        });
    }

    private void openEditor(String selectedImagePath, boolean isMeme) {
        // Computed from AppUtils with 1 and 1500f as arguments and passed to the editor as
        // MAX_SIZE.
        final int maxSize = AppUtils.getMaxImageSize(activity, 1, 1500f);
        Intent intent = new Intent(activity, FrameEditorActivity.class);
        intent.putExtra("selectedImagePath", selectedImagePath);
        intent.putExtra("isSession", false);
        intent.putExtra("MAX_SIZE", maxSize);
        intent.putExtra("meme", true);
        intent.putExtra("fromFile", true);
        // Troll edits also pass the Troll sticker group and the selected template's file name, so
        // selectedMeme must be non-null here. Meme edits only add their own save message.
        if (!isMeme) {
            intent.putExtra("selectedSticker", "Troll");
            // Update name to the file name of template
            intent.putExtra("name", selectedMeme.getFileName());
            intent.putExtra("saveMessage", "#troll");
        } else {
            intent.putExtra("saveMessage", "#meme");
        }

        startActivity(intent);
    }

    private void openEditorWithAd(final String selectedImagePath, final boolean isMeme) {
        // The editor starts from the helper's callback rather than directly. Whether the device is
        // registered is passed through to the helper.
        AdBannerHelper.showInterstitial(activity, () -> openEditor(selectedImagePath, isMeme),
                AppPrefs.isDeviceRegistered(activity));
    }

    private void setupRecycler(View view) {
        // The grid always starts with the two type tiles, Meme then Troll, at positions 0 and 1.
        // Templates follow only when both lists were supplied. Example: five memes and one troll
        // give Meme, Troll, meme0, meme1, troll0.
        List<Meme> tiles = new ArrayList<>();
        tiles.add(new Meme(R.drawable.ic_meme, true, "Meme"));
        tiles.add(new Meme(R.drawable.ic_troll, false, "Troll"));

        if (memes != null && trolls != null) {
            for (int i = 0; i < memes.size() && i < 2; i++) {
                Meme meme = memes.get(i);
                // Entries from the meme list are marked as memes, so onMemeClick opens them
                // directly rather than through the picker.
                meme.setIsMeme(true);
                tiles.add(meme);
            }

            for (int i = 0; i < trolls.size() && i < 2; i++) {
                tiles.add(trolls.get(i));
            }
        }

        adapter = new MemeAdapter(activity, R.layout.item_make_meme_title, R.layout.item_make_meme);
        adapter.setMemes(tiles);
        adapter.setListener(this);
        // Stable ids together with disabled change animations let single-tile notifications during
        // downloads redraw just that tile.
        adapter.setHasStableIds(true);

        float decorationSize = getResources().getDimension(R.dimen.item_make_meme_decoration);

        RecyclerView rcvChooseOption = view.findViewById(R.id.rcv_make_meme_btn);
        rcvChooseOption.setAdapter(adapter);
        rcvChooseOption.setLayoutManager(new GridLayoutManager(activity, 2));
        rcvChooseOption.addItemDecoration(new GridSpacingDecoration(2, (int) decorationSize, true));
        rcvChooseOption.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rcvChooseOption.setHasFixedSize(true);
        // Turn off change animations for item updates
        SimpleItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        rcvChooseOption.setItemAnimator(animator);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1609 is the request code pickImage uses. Other codes and cancelled picks are ignored, so
        // selectedMeme stays set but unused.
        if (requestCode == 1609 && resultCode == Activity.RESULT_OK) {
            imagePicker.handleResult(data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_make_meme, container, false);

        activity = getActivity();

        Bundle args = getArguments();
        // Arguments must be present. Either list may be null, in which case only the two type
        // tiles appear.
        memes = args.getParcelableArrayList("memeList");
        trolls = args.getParcelableArrayList("trollList");
        String headerUrl = args.getString("headerUrl");
        containerId = args.getInt("layoutId");
        // The troll template tapped before the picker opened, if the fragment was recreated since.
        if (savedInstanceState != null) {
            selectedMeme = savedInstanceState.getParcelable("selectedMeme");
        }

        ImageView banner = view.findViewById(R.id.imv_make_meme_banner);
        // With no header URL the banner view is left as inflated. Otherwise the placeholder colour
        // shows while loading, and title_banner shows on error.
        if (!TextUtils.isEmpty(headerUrl)) {
            RequestCreator requestCreator = Picasso.get().load(headerUrl);
            requestCreator.placeholder(R.color.place_holder_even).error(R.drawable.title_banner);
            requestCreator.fit().centerCrop();
            requestCreator.into(banner);
        }

        view.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBackPressed();
            }
        });

        setupImagePicker();

        setupRecycler(view);

        Analytics.setUserFlags(activity, true, false, false);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("selectedMeme", selectedMeme);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMemeClick(final Meme meme, final int position) {
        // Download state moves 0 to 1 when a fetch starts, 1 to 2 on success, and back to 0 on
        // failure. A tap on a tile in state 1 matches neither branch and does nothing, so each
        // tile has at most one fetch running.
        if (meme.getDownloadType() == 2) {
            if (meme.isMeme()) {
                openEditorWithAd(meme.getStorageFile(activity).getAbsolutePath(), true);
            } else {
                selectedMeme = meme;
                pickImage();
            }
        } else if (meme.getDownloadType() == 0) {
            // The template's folder must exist before the response handler writes the file into
            // it.
            if (!meme.getStorageFile(activity).getParentFile().isDirectory()) {
                meme.getStorageFile(activity).getParentFile().mkdirs();
            }
            // The tile is marked before the request and redrawn by position. The same position is
            // used again in the handler callbacks.
            meme.setDownloadType(1);
            adapter.notifyItemChanged(position);

            FileDownloader.download(activity, meme.getUrl(activity, meme.isMeme()), null, new FileAsyncHttpResponseHandler(meme.getStorageFile(activity)) {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    Toast.makeText(activity, R.string.download_failure, Toast.LENGTH_SHORT).show();
                    meme.setDownloadType(0);
                    adapter.notifyItemChanged(position);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    meme.setDownloadType(2);
                    adapter.notifyItemChanged(position);
                }
            });
        }
    }

    public boolean handleBackPressed() {
        // The back press goes to the choose-meme container when it is found and visible;
        // otherwise this fragment removes itself. Either way it reports the press as
        // handled.
        MemeChooserFragment chooserFragment = FragmentNavigator.findChooseMemeFragment(activity);
        if (chooserFragment != null && chooserFragment.isVisible()) {
            chooserFragment.navigateBack();
        } else {
            activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
        }

        return true;
    }

    /**
     * Opens the system chooser for any image type. The result comes back to onActivityResult under
     * request code 1609. If no app can handle the intent, a long toast is shown instead.
     */
    public void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1609);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(activity, getString(R.string.save_image_lib_no_gallery),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onMemeTypeClick(boolean isMeme, int position) {
        if (isMeme) {
            FragmentNavigator.showChooseMeme(activity, containerId, memes, isMeme);
        } else {
            FragmentNavigator.showChooseMeme(activity, containerId, trolls, isMeme);
        }
    }
}
