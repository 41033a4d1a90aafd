/*
 * Describes a page without making its fragment. The pager calls instantiate when it needs the
 * page, and that builds a new fragment by class name with the stored arguments.
 */
package pager;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** One pager page: its tab title and the fragment class made with its arguments. */
public class PagerItem {
    private final CharSequence title;
    private final Class<? extends Fragment> fragmentClass;
    private final Bundle args;

    private PagerItem(CharSequence title, Class<? extends Fragment> fragmentClass, Bundle args) {
        this.title = title;
        this.fragmentClass = fragmentClass;
        this.args = args;
    }

    public static PagerItem of(CharSequence title, Class<? extends Fragment> fragmentClass, Bundle args) {
        return new PagerItem(title, fragmentClass, args);
    }

    public CharSequence getTitle() {
        return title;
    }

    public Fragment instantiate(Context context) {
        // Fragment.instantiate creates the fragment by reflection, so fragmentClass needs a public
        // no-argument constructor.
        return Fragment.instantiate(context, fragmentClass.getName(), args);
    }
}
