// Stand-in for the Google Mobile Ads SDK's AdView: a banner that never fills, so it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    /** No fill: the banner gets no ad and shows nothing. */
    public void loadAd(AdRequest request) {
    }
}
