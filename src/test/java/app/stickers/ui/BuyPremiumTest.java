/*
 * Opens the premium dialog from the home screen with one weekly subscription offered, and checks
 * the price text and that the month and year plans are hidden. It then checks that subscribing
 * leaves the device unregistered with no toast, and that cancelling closes the dialog without
 * starting an activity.
 */
package app.stickers.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import app.post.AppPrefs;

import cas2.waterfall.photo.editor.R;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.fennolor.art.studio.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import testing.AppTest;

/** The premium dialog from the home screen's premium button, with a plan the store offers. */
public class BuyPremiumTest extends AppTest {
    @Test
    public void showsTheStoresPriceAndAPurchaseAttemptLeavesTheUserNotPremium() throws Exception {
        // Offered before the home activity starts. The amount of 1990000 micros shows as "1.99
        // USD" both in the weekly price and in the trial text.
        BillingClient.addTestProduct(new SkuDetails("{\"productId\":\"remove_ad_weekly\",\"type\":\"subs\",\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\"}"));
        MainActivity home = AppTest.startHome();
        click(home, R.id.imb_main_buy_premium);
        View dialog = home.getSupportFragmentManager().findFragmentByTag("BuyPremiumDialogFragment").getView();
        assertEquals("1.99 USD", ((TextView) dialog.findViewById(R.id.txt_premium_price_week)).getText().toString());
        assertEquals("1 week trial then at 1.99 USD/week", ((TextView) dialog.findViewById(R.id.txt_premium_price_des)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_premium_month).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_premium_year).getVisibility());

        dialog.findViewById(R.id.btn_buy_premium_subscribe).performClick();
        AppTest.idle();
        // The purchase does not complete here, so the device stays unregistered.
        assertFalse(AppPrefs.isDeviceRegistered(home));
        assertNull(ShadowToast.getLatestToast());

        dialog.findViewById(R.id.btn_buy_premium_dialog_cancel).performClick();
        AppTest.idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("BuyPremiumDialogFragment"));
        // Cancelling only removes the dialog fragment; no activity is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
