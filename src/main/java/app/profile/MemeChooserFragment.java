/*
 * Shows a grid of memes and opens the frame editor for the one chosen. Tapping an item whose
 * download type is 0 downloads its file, setting the type to 1 during the transfer and then to 2,
 * or back to 0 on failure. Tapping a type 2 item either opens the editor on the stored file or,
 * for non-meme items, saves the item and asks for a gallery photo first; that photo returns
 * through onActivityResult into ImagePicker, whose callback opens the editor. setMemeMode and
 * setMemes must be called before the view is created.
 */
package app.profile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import network.FileDownloader;
import app.picker.ImagePicker;
import app.post.AppPrefs;
import app.social.list.MemeAdapter;
import util.AppUtils;
import decoration.GridSpacingDecoration;
import cas2.waterfall.photo.editor.R;
import com.fennolor.art.studio.activity.FrameEditorActivity;
import com.fennolor.art.studio.social.model.Meme;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.photo.frame.ads.AdBannerHelper;
import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.List;

public class MemeChooserFragment extends Fragment implements MemeAdapter.MemeListener {

    private  RecyclerView recyclerView;
    private  MemeAdapter memeAdapter;

    private List<Meme> memes;
    /**
     * True gives a 3-column grid with the meme spacing, false a 4-column grid with the troll
     * spacing; only onCreateView reads it.
     */
    private boolean memeMode;

    private FragmentActivity hostActivity;

    private ImagePicker imagePicker;
    /**
     * Set just before the gallery opens for a non-meme item; openEditor reads its file name once
     * the picked photo arrives.
     */
    private Meme selectedMeme;

    public MemeChooserFragment() {
        // Required empty public constructor
    }

    private void initImagePicker() {
        imagePicker = new ImagePicker(hostActivity);
        imagePicker.setCallback(new ImagePicker.ImagePickerCallback() {
            @Override
            public void onImagePicked() {
                openEditorWithAd(imagePicker.selectedPath, false);
            }
        });
    }

    /**
     * The "meme" extra is true on both paths; isMeme decides only the rest. A gallery photo gets
     * the "Troll" sticker, the file name of selectedMeme and "#troll" as save message, so
     * selectedMeme must be set first. A meme file gets "#meme".
     */
    private void openEditor(String imagePath, boolean isMeme) {
        int maxSize = AppUtils.getMaxImageSize(hostActivity, 1, 1500.0F);
        Intent intent = new Intent(hostActivity, FrameEditorActivity.class);
        intent.putExtra("selectedImagePath", imagePath);
        intent.putExtra("isSession", false);
        intent.putExtra("MAX_SIZE", maxSize);
        intent.putExtra("meme", true);
        intent.putExtra("fromFile", true);
        if (!isMeme) {
            intent.putExtra("selectedSticker", "Troll");
            intent.putExtra("name", selectedMeme.getFileName());
            intent.putExtra("saveMessage", "#troll");
        } else {
            intent.putExtra("saveMessage", "#meme");
        }
        startActivity(intent);
    }

    /**
     * Every editor launch goes through here. openEditor is passed as a callback, and
     * AdBannerHelper, which is also told whether the device is registered, decides when it runs.
     */
    private void openEditorWithAd(final String imagePath, final boolean isMeme) {
        boolean isRegistered = AppPrefs.isDeviceRegistered(hostActivity);
        AdBannerHelper.showInterstitial(hostActivity, () -> openEditor(imagePath, isMeme), isRegistered);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1609 matches the request code used in pickImageFromGallery; cancelled results and other
        // codes are ignored.
        if (requestCode == 1609 && resultCode == Activity.RESULT_OK) {
            imagePicker.handleResult(data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection_view, container, false);
        hostActivity = getActivity();

        view.findViewById(R.id.gallery_header_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        TextView headerText = view.findViewById(R.id.textView_header);
        headerText.setText("Choose photo");

        recyclerView = view.findViewById(R.id.rcv_collection);

        int spanCount;
        float spacing;
        if (memeMode) {
            spanCount = 3;
            spacing = getResources().getDimension(R.dimen.item_make_meme_choose_meme_decoration);
        } else {
            spanCount = 4;
            spacing = getResources().getDimension(R.dimen.item_make_meme_choose_troll_decoration);
        }
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spanCount, (int) spacing, true));

        // disable change animations
        SimpleItemAnimator simpleItemAnimator = new DefaultItemAnimator();
        simpleItemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(simpleItemAnimator);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        initImagePicker();

        // Cell size is the screen width minus spanCount + 1 spacings, shared across the columns.
        // For a 1080-pixel screen, 3 columns and 12-pixel spacing: (1080 - 12 * 4) / 3 = 344.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int iconSize = (int) ((screenWidth - spacing * (spanCount + 1)) / spanCount);
        memeAdapter = new MemeAdapter(hostActivity, R.layout.item_make_meme_title, R.layout.item_make_meme_choose);
        memeAdapter.setItemSize(iconSize);
        memeAdapter.setHasStableIds(true);

        memeAdapter.setMemes(memes);
        memeAdapter.setListener(this);
        recyclerView.setAdapter(memeAdapter);

        FrameLayout bannerContainer = view.findViewById(R.id.ll_collection_sponsored);
        // Registered devices hide the banner area; all others load a banner into it.
        boolean isRegistered = AppPrefs.isDeviceRegistered(hostActivity);
        if (isRegistered) {
            bannerContainer.setVisibility(View.GONE);
        } else {
            AdBannerHelper.loadBanner(getActivity(), bannerContainer, 1);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Taps on items of any other download type, including 1, which is set while a download runs,
     * do nothing, so a second tap cannot start a second download of the same item.
     */
    @Override
    public void onMemeClick(final Meme meme, final int position) {
        if (meme.getDownloadType() == 2) {
            if (meme.isMeme()) {
                openEditorWithAd(meme.getStorageFile(hostActivity).getAbsolutePath(), true);
            } else {
                selectedMeme = meme;
                pickImageFromGallery();
            }
        } else if (meme.getDownloadType() == 0) {
            // Creates the parent folder of the storage file if it is missing, before the
            // downloader writes into it.
            if (!meme.getStorageFile(hostActivity).getParentFile().isDirectory()) {
                meme.getStorageFile(hostActivity).getParentFile().mkdirs();
            }
            // The item is marked 1 and its cell refreshed before the request starts. position is
            // captured so each callback refreshes the same cell. Failure resets the type to 0, so
            // another tap retries the download.
            meme.setDownloadType(1);
            memeAdapter.notifyItemChanged(position);
            FileDownloader.download(hostActivity, meme.getUrl(hostActivity, meme.isMeme()), null, new FileAsyncHttpResponseHandler(meme.getStorageFile(hostActivity)) {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    Toast.makeText(hostActivity, R.string.download_failure, Toast.LENGTH_SHORT).show();
                    meme.setDownloadType(0);
                    memeAdapter.notifyItemChanged(position);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File response) {
                    meme.setDownloadType(2);
                    memeAdapter.notifyItemChanged(position);
                }
            });
        }
    }

    @Override
    public void onMemeTypeClick(boolean isMeme, int position) {
    }

    /**
     * Removes this fragment through the host's fragment manager and always returns true.
     */
    public boolean navigateBack() {
        hostActivity.getSupportFragmentManager().beginTransaction().remove(MemeChooserFragment.this).commit();

        return true;
    }

    /**
     * Opens a chooser for any image through ACTION_GET_CONTENT; when no app can handle it, a toast
     * is shown instead.
     */
    public void pickImageFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1609);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(hostActivity, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_LONG).show();
        }
    }

    public void setMemeMode(boolean memeMode) {
        this.memeMode = memeMode;
    }

    public void setMemes(List<Meme> memes) {
        this.memes = memes;
    }
}
