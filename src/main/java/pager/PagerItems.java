/*
 * An ArrayList of pages that also carries the Context that TabPagerAdapter.getItem passes to each
 * PagerItem.instantiate.
 */
package pager;

import android.content.Context;

import java.util.ArrayList;

/** The pages of a pager, in tab order, with the Context their fragments are made in. */
public class PagerItems extends ArrayList<PagerItem> {
    private final Context context;

    public PagerItems(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
