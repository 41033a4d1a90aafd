// Stand-in for the Google Mobile Ads SDK's NativeAd: its Image asset.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public interface NativeAd {

    abstract class Image {
        public abstract Drawable getDrawable();
    }
}
