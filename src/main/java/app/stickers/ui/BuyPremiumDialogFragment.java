/*
 * Shows a premium subscription screen offering weekly, monthly and yearly plans, with prices taken
 * from the shared application object. onCreateView wires up the plan rows and buttons, hides any
 * row whose price is empty and preselects the first plan that has a price. A row click stores that
 * plan's index in selectedPlan, restyles the rows and rewrites the price line. Subscribing maps
 * the index to a product key and launches the billing flow through the application's billing
 * client. Closing removes the fragment, and also opens the main activity if the device became
 * registered while the screen was shown.
 */
package app.stickers.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.fennolor.art.studio.MainApplication;
import com.fennolor.art.studio.activity.MainActivity;

import app.post.AppPrefs;

import cas2.waterfall.photo.editor.R;

public class BuyPremiumDialogFragment extends Fragment {
    private FragmentActivity activity;
    private MainApplication app;
    /**
     * Registration state recorded once in onCreateView; dismissDialog compares it with the current
     * state to detect a purchase completed while this screen was open.
     */
    private boolean isPremium;
    /**
     * Plan index: 0 is week, 1 is month, 2 is year. onSubscribeClick maps it to a product key. It
     * stays 0 when no plan has a price.
     */
    private int selectedPlan = 0;
    /**
     * Assigned in onCreateView only after the billing-client check passes, which is also where
     * their click handlers are attached.
     */
    private LinearLayout weekLayout, monthLayout, yearLayout;

    private void onCancelClick(View view) {
        dismissDialog();
    }

    /**
     * A tap anywhere on the root view closes the screen, just like the cancel button.
     */
    private void onRootClick(View view) {
        dismissDialog();
    }

    /**
     * Each select handler follows the same order: store the index, clear all three backgrounds,
     * highlight its own row, then rewrite the price line. For example, a weekly price of 2.99
     * yields "1 week trial then at 2.99/week".
     */
    private void onWeekSelected(TextView tvPriceDes, View v) {
        selectedPlan = 0;
        resetPlanBackgrounds();
        weekLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_price_bg_selected));
        setPriceText(tvPriceDes, app.weeklyPrice + "/week");
    }

    private void onMonthSelected(TextView tvPriceDes, View v) {
        selectedPlan = 1;
        resetPlanBackgrounds();
        monthLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_price_bg_selected));
        setPriceText(tvPriceDes, app.monthlyPrice + "/month");
    }

    private void onYearSelected(TextView tvPriceDes, View v) {
        selectedPlan = 2;
        resetPlanBackgrounds();
        yearLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_price_bg_selected));
        setPriceText(tvPriceDes, app.yearlyPrice + "/year");
    }

    /**
     * Looks up the selected plan's details by key in the application's map. If there is no entry
     * for that key, the click does nothing and shows no message.
     */
    private void onSubscribeClick(View v) {
        SkuDetails sku;

        if (selectedPlan == 0) {
            sku = app.skuDetailsMap.get("remove_ad_weekly");
            if (sku != null) {
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                        .setSkuDetails(sku);
                app.billingClient.launchBillingFlow(activity, builder.build());
            }
        } else if (selectedPlan == 1) {
            sku = app.skuDetailsMap.get("remove_ad_monthly");

            if (sku != null) {
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                        .setSkuDetails(sku);
                app.billingClient.launchBillingFlow(activity, builder.build());
            }
        } else if (selectedPlan == 2) {
            sku = app.skuDetailsMap.get("remove_ad_yearly");

            if (sku != null) {
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                        .setSkuDetails(sku);
                app.billingClient.launchBillingFlow(activity, builder.build());
            }
        }
    }

    public static BuyPremiumDialogFragment newInstance() {
        return new BuyPremiumDialogFragment();
    }

    /**
     * Resets all three rows to the unselected background, so only the row highlighted afterwards
     * looks selected.
     */
    private void resetPlanBackgrounds() {
        weekLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_price_bg));
        monthLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_price_bg));
        yearLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_price_bg));
    }

    /**
     * Builds a two-colour price line: "1 week" in the first colour, the fixed " trial then at "
     * text uncoloured, and the price string in the second colour. SPAN_EXCLUSIVE_EXCLUSIVE stops
     * text inserted at either edge of a span from taking on its colour.
     */
    private void setPriceText(TextView tvPriceDes, String price) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        SpannableString trialText = new SpannableString("1 week");
        trialText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.premium_price_des1)), 0, trialText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(trialText);
        builder.append(" trial then at ");

        SpannableString priceText = new SpannableString(price);
        priceText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.premium_price_des2)), 0, priceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(priceText);

        tvPriceDes.setText(builder, TextView.BufferType.SPANNABLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_buy_premium_dialog2, container, false);
        activity = this.getActivity();
        // The cast assumes the app's Application class is MainApplication; prices, product details
        // and the billing client are all read from it.
        app = (MainApplication) activity.getApplication();
        // Captured before any purchase can happen here, so dismissDialog can tell whether
        // registration changed while the screen was shown.
        isPremium = AppPrefs.isDeviceRegistered(activity);

        root.findViewById(R.id.btn_buy_premium_dialog_cancel).setOnClickListener(v -> onCancelClick(v));
        // The root listener is set before the billing check, so the screen can be dismissed even
        // when the billing client is missing.
        root.setOnClickListener(v -> onRootClick(v));

        // On this early return the plan rows and subscribe button get no listeners and the row
        // fields stay null, so the screen offers only closing.
        if (app.billingClient == null) {
            // Hide premium price
            root.findViewById(R.id.ll_premium_price).setVisibility(View.GONE);
            Toast.makeText(activity, "Cannot connect to Google Play Billing. Please try again!", Toast.LENGTH_LONG).show();
            return root;
        }

        TextView tvPriceDes = root.findViewById(R.id.txt_premium_price_des);

        weekLayout = root.findViewById(R.id.ll_premium_week);
        weekLayout.setOnClickListener(v -> onWeekSelected(tvPriceDes, v));
        monthLayout = root.findViewById(R.id.ll_premium_month);
        monthLayout.setOnClickListener(v -> onMonthSelected(tvPriceDes, v));
        yearLayout = root.findViewById(R.id.ll_premium_year);
        yearLayout.setOnClickListener(v -> onYearSelected(tvPriceDes, v));

        Button subscribe = root.findViewById(R.id.btn_buy_premium_subscribe);

        subscribe.setOnClickListener(v -> onSubscribeClick(v));


        // Preselect the first plan that has a price
        boolean selected = false;
        // Plans are checked in the order week, month, year. The selected flag lets only the first
        // priced plan be highlighted and described, while every priced plan still shows its own
        // price. For example, an empty weekly price with monthly and yearly prices set hides the
        // week row and preselects month (index 1).
        if (!TextUtils.isEmpty(app.weeklyPrice)) {
            TextView tvPriceWeek = root.findViewById(R.id.txt_premium_price_week);
            tvPriceWeek.setText(app.weeklyPrice);

            setPriceText(tvPriceDes, app.weeklyPrice + "/week");

            selectedPlan = 0;
            weekLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_price_bg_selected));
            selected = true;
        } else {
            weekLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(app.monthlyPrice)) {
            TextView tvPriceMonth = root.findViewById(R.id.txt_premium_price_month);
            tvPriceMonth.setText(app.monthlyPrice);

            if (!selected) {
                setPriceText(tvPriceDes, app.monthlyPrice + "/month");
                selectedPlan = 1;
                monthLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_price_bg_selected));
            }
            // Set whether or not month was preselected, so a yearly price alone never overrides an
            // earlier selection.
            selected = true;
        } else {
            monthLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(app.yearlyPrice)) {
            TextView tvPriceYear = root.findViewById(R.id.txt_premium_price_year);
            tvPriceYear.setText(app.yearlyPrice);

            if (!selected) {
                setPriceText(tvPriceDes, app.yearlyPrice + "/year");
                selectedPlan = 2;
                yearLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_price_bg_selected));
            }
        } else {
            yearLayout.setVisibility(View.GONE);
        }


        return root;
    }

    /**
     * Needs the activity field, which onCreateView sets. If the device was unregistered at
     * creation but is registered now, it starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which
     * finishes any activities above an existing instance in the task. It then removes this
     * fragment and returns true.
     */
    public boolean dismissDialog() {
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
