/*
 * Shows a full-screen premium information page with a styled title and a description formatted
 * with the app title; the close icon removes the page. Registration state recorded when the view
 * is created lets dismiss open the main activity if the device became registered while the page
 * was shown.
 */
package app.stickers.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fennolor.art.studio.MainApplication;
import com.fennolor.art.studio.activity.MainActivity;

import util.AppUtils;

import app.post.AppPrefs;

import cas2.waterfall.photo.editor.R;

public class BuyPremiumFragment extends Fragment {
    private FragmentActivity activity;
    private boolean isPremium;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_buy_premium, container, false);
        activity = this.getActivity();
        MainApplication app = (MainApplication) activity.getApplication();
        isPremium = AppPrefs.isDeviceRegistered(activity);
        TextView title = root.findViewById(R.id.txt_fragment_buy_premium_title);
        AppUtils.applyFont(getActivity(), title);

        root.findViewById(R.id.imv_buy_premium_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        String description = getString(R.string.buy_premium_description);
        TextView tvDes = root.findViewById(R.id.txt_buy_premium_description);
        // The description resource is a format string whose first placeholder is filled with the
        // main title text.
        tvDes.setText(String.format(description, getString(R.string.main_title)));

        return root;
    }

    /**
     * Always returns true. It depends on the activity field set in onCreateView. The main activity
     * opens only on a change from unregistered to registered, and the fragment is always removed.
     */
    public boolean dismiss() {
        if (!isPremium && AppPrefs.isDeviceRegistered(activity)) {
            //Open main activity
            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
        return true;
    }
}
