/*
 * Takes titles and the page count from PagerItems and makes fragments through
 * PagerItem.instantiate. It also records each fragment the FragmentManager actually attaches, so
 * getPage can return it.
 */
package pager;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/** Pager adapter over PagerItems that keeps the page fragments it has made, by position. */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private final PagerItems pages;
    private final SparseArray<Fragment> madePages = new SparseArray<>();

    public TabPagerAdapter(FragmentManager fragmentManager, PagerItems pages) {
        super(fragmentManager);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position).instantiate(pages.getContext());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns the fragment the FragmentManager already holds when there is one, for
        // example after a restore, and calls getItem only otherwise. Storing this result rather
        // than getItem's keeps madePages pointing at the live page.
        Fragment page = (Fragment) super.instantiateItem(container, position);
        madePages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Forgetting the position first keeps getPage from returning a page the pager has let go.
        madePages.remove(position);
        super.destroyItem(container, position, object);
    }

    /** The page fragment at position, or null while the pager has not made it. */
    public Fragment getPage(int position) {
        return madePages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }
}
