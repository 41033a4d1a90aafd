/*
 * Fluent builder in which each put writes into one Bundle and returns this, so calls chain; build
 * hands out that same Bundle.
 */
package pager;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

/** Builds the arguments Bundle of one pager page. */
public class PagerArgs {
    private final Bundle bundle = new Bundle();

    public PagerArgs putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public PagerArgs putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public PagerArgs putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public PagerArgs putIntArray(String key, int[] value) {
        bundle.putIntArray(key, value);
        return this;
    }

    public PagerArgs putParcelableList(String key, ArrayList<? extends Parcelable> value) {
        bundle.putParcelableArrayList(key, value);
        return this;
    }

    /**
     * Puts made after build still change the returned Bundle, so finish all puts before passing it
     * to a PagerItem.
     */
    public Bundle build() {
        return bundle;
    }
}
