// Stand-in for the ironSource SDK 7.x's ISBannerSize: the banner sizes one can ask for.
package com.ironsource.mediationsdk;

public class ISBannerSize {

    /**
     * Holds no dimensions, unlike ironSource's.
     */
    public static final ISBannerSize BANNER = new ISBannerSize();
    public static final ISBannerSize LARGE = new ISBannerSize();
    public static final ISBannerSize RECTANGLE = new ISBannerSize();

    private ISBannerSize() {
    }
}
