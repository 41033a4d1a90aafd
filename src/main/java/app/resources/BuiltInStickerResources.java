/*
 * Supplies two parallel arrays for the sticker picker. Row 0 of getStickerResourceIds lines up
 * with item 0 of createNavigationItems, so both arrays must keep the same length when rows are
 * added.
 */
package app.resources;

import android.content.Context;

import cas2.waterfall.photo.editor.R;

import com.fennolor.art.studio.sticker.StickerNavigationItem;

/**
 * The built-in sticker pages shown before the StickerResources pages: one row of light shape
 * stickers, shown on the dark sticker background. Row i belongs to navigation item i.
 */
public class BuiltInStickerResources {

    /**
     * A new array is built on every call, so a caller can change the one it gets without affecting
     * later calls.
     */
    public static int[][] getStickerResourceIds() {
        return new int[][]{{R.drawable.sticker_shapes_001, R.drawable.sticker_shapes_002, R.drawable.sticker_shapes_003}};
    }

    public static StickerNavigationItem[] createNavigationItems(Context context) {
        StickerNavigationItem[] navigationItems = new StickerNavigationItem[1];
        navigationItems[0] = new StickerNavigationItem(context.getString(R.string.sticker_navigation_name_list_shapes), -1, 111);
        navigationItems[0].setSelectable(true);
        navigationItems[0].setDark(true);
        return navigationItems;
    }
}
