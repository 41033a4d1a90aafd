/*
 * Lets the signed-in user edit their display name, gender and avatar, reading and writing the
 * shared session object. onCreateView fills the fields from session and wires the done, back and
 * avatar clicks. Tapping the avatar opens an image picker; onActivityResult sends a valid pick to
 * startCrop, and handleCropResult keeps the cropped file in croppedUri. Done validates the name,
 * then either uploads the avatar with the session or saves the user directly. notifyResultAndClose
 * tells the listener whether anything changed and removes the fragment, so the listener must be
 * set before then to be told.
 */
package app.profile;

import static session.UserSession.session;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.post.UserRepository;
import app.social.list.StringSpinnerAdapter;
import util.AppUtils;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProfileEditFragment extends Fragment {

    public void setResultListener(OnResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public interface OnResultListener {
        void onResult(boolean hasChanged);
    }

    /**
     * Request codes that let onActivityResult tell a picker result from a crop result.
     */
    private static final int RQS_OPEN_IMAGE = 9162;
    private static final int RQS_CROP = 6709;

    private EditText displayNameField;
    private ImageView avatarView;
    /**
     * Stays null until a crop succeeds; a non-null value sends the done button down the upload
     * path.
     */
    private Uri croppedUri;
    private FragmentActivity activity;
    private OnResultListener resultListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_profile_edit,
                container, false);
        activity = getActivity();
        Bundle arguments = getArguments();
        // Requires arguments to have been set, as newInstance does; the value read here is not
        // kept.
        arguments.getInt("layoutid");

        // The avatar is loaded only for a non-empty URL, and a placeholder colour shows while
        // loading or on error.
        if(session.avatarUrl != null && !session.avatarUrl.equals("")) {
            ImageView imageView = layout.findViewById(R.id.imv_profile_edit_avatar);
            RequestCreator creator = Picasso.get().load(session.avatarUrl);
            creator.placeholder(R.color.place_holder_even)
                   .error(R.color.place_holder_even);

            creator.fetch();
            creator.into(imageView);
        }

        displayNameField = layout.findViewById(R.id.edt_profile_edit_display_name);
        if(session.getDisplayName() != null) displayNameField.setText(session.getDisplayName());

        final Spinner genderSpinner = layout.findViewById(R.id.spn_profile_edit_gender);
        List<String> genderList = new ArrayList<>();
        genderList.add("Male");
        genderList.add("Female");
        // The last entry stands for an unset gender, and saveGender ignores its position.
        genderList.add("Gender");

        StringSpinnerAdapter spinnerArrayAdapter = new StringSpinnerAdapter(activity, android.R.layout.simple_spinner_item, genderList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(spinnerArrayAdapter);

        // Maps stored gender 1 to position 0 and 2 to position 1; any other value selects the last
        // entry, position 2. saveGender applies the reverse mapping.
        if(session.gender == 1) {
            genderSpinner.setSelection(0);
        } else if(session.gender == 2) {
            genderSpinner.setSelection(1);
        } else {
            genderSpinner.setSelection(genderList.size()-1);
        }

        layout.findViewById(R.id.imb_profile_edit_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayNameField.setError(null);
                String displayName = displayNameField.getText().toString();

                // An empty name shows an error and stops here, so nothing is saved.
                if (TextUtils.isEmpty(displayName)) {
                    displayNameField.setError(getString(R.string.error_field_required));
                    displayNameField.requestFocus();
                } else {
                    if(activity != null && activity instanceof MainActivity) {
                        ((MainActivity) activity).showProgress();
                    }

                    // The session is changed before the upload starts, so on failure the new name
                    // and gender stay in session, and only the progress indicator is hidden.
                    if (croppedUri != null) {
                        session.displayName = displayName;
                        saveGender(genderSpinner.getSelectedItemPosition());
                        // save image and upload !
                        UserRepository.uploadAvatar(activity, session, croppedUri, new UserRepository.ActionCallback() {
                            @Override
                            public void onSuccess() {
                                notifyResultAndClose(true);
                            }

                            @Override
                            public void onFailure() {
                                if(activity != null && activity instanceof MainActivity) {
                                    ((MainActivity) activity).hideProgress();
                                }

                                Toast.makeText(activity, "Upload Failed. Please try again", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        // Only save user
                        if(displayName.equals(session.getDisplayName()) && (genderSpinner.getSelectedItemPosition() > 1 || session.gender == (genderSpinner.getSelectedItemPosition()+1))) {
                            // Reached when the name is unchanged and either the unset entry is
                            // chosen or the position maps back to the stored gender; for example,
                            // position 1 with gender 2 gives 1+1 == 2, so nothing is saved.
                            notifyResultAndClose(false);
                        } else {
                            // Anything else is treated as a change: the session is updated and
                            // saved, and the listener is told true.
                            session.displayName = displayName;
                            saveGender(genderSpinner.getSelectedItemPosition());
                            UserRepository.saveUser(session);
                            notifyResultAndClose(true);
                        }
                    }
                }
            }
        });

        avatarView = layout.findViewById(R.id.imv_profile_edit_avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked content comes back to onActivityResult under RQS_OPEN_IMAGE.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                        .setType("image/*"); // specify all image types
                // start intent
                startActivityForResult(intent, RQS_OPEN_IMAGE);
            }
        });

        // back button
        layout.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyResultAndClose(false);
            }
        });

        return layout;
    }

    /**
     * The listener is called before the fragment is removed, and the method always returns true.
     */
    private boolean notifyResultAndClose(boolean changed) {
        if(resultListener != null) {
            resultListener.onResult(changed);
        }
        closeEditor();

        return true;
    }

    private void startCrop(Uri source){
        // The crop output uses one fixed cache file, so each new crop overwrites the previous one.
        Uri destination = Uri.fromFile(new File(activity.getCacheDir(), "cropped"));

        Intent intent = new Intent();

        intent.setData(source);
        intent.putExtra("output", destination);
        // An aspect of 1 by 1 asks the crop screen for a square image.
        intent.putExtra("aspect_x", 1);
        intent.putExtra("aspect_y", 1);
        intent.setClass(activity, CropImageActivity.class);
        startActivityForResult(intent, RQS_CROP);
    }

    /**
     * Positions 0 and 1 become genders 1 and 2; the unset position 2 leaves session.gender as it
     * was.
     */
    private void saveGender(int position) {
        switch(position) {
            case 0:
                session.gender = 1;
                break;
            case 1:
                session.gender = 2;
                break;
            default:
                break;
        }
    }

    private void handleCropResult(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            croppedUri = Crop.getOutput(result);
            // Clearing the image first makes the view reload, since every crop reuses the same
            // file URI.
            avatarView.setImageURI(null);
            avatarView.setImageURI(croppedUri);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(activity, "Cannot crop image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The id is stored as a boxed Integer, which getInt reads back in onCreateView.
     */
    public static ProfileEditFragment newInstance(int layoutId) {
        Bundle args = new Bundle();
        args.putSerializable("layoutid", layoutId);
        ProfileEditFragment fragment = new ProfileEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hides the keyboard and any progress indicator, then removes the fragment with a transaction
     * that commit runs asynchronously.
     */
    public boolean closeEditor() {
        AppUtils.hideKeyboard(activity);
        if(activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).hideProgress();
        }

        // Needs a non-null activity here, unlike the guarded checks above.
        activity.getSupportFragmentManager().beginTransaction().remove(this).commit();

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Did we launched intent to open image?
        if(requestCode == RQS_OPEN_IMAGE  && resultCode == Activity.RESULT_OK){
            // Check that resource is a valid image
            Uri dataUri = data.getData();
            // Only a URI that AppUtils accepts as an image goes on to cropping; anything else is
            // dropped silently.
            if(AppUtils.isValidImageUri(dataUri, activity)) {
                startCrop(dataUri);
            }
        } else if (requestCode == RQS_CROP) {
            // Crop results are passed on whatever their result code, so handleCropResult can tell
            // success, error and cancel apart.
            handleCropResult(resultCode, data);
        }
    }
}
