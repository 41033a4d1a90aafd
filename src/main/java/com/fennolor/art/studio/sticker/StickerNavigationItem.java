/*
 * Only title is public. iconRes and navId are fixed at construction, while the selectable and dark
 * flags can change later; of the two flags, only dark can be read back here.
 */
package com.fennolor.art.studio.sticker;

/** A tab of built-in stickers: its title, icon (-1 for none) and navigation id. */
public class StickerNavigationItem {
    public String title;
    private final int iconRes;
    private final int navId;
    private boolean selectable;
    /** Light stickers are shown on the dark sticker background. */
    private boolean dark;

    public StickerNavigationItem(String title, int iconRes, int navId) {
        this.title = title;
        this.iconRes = iconRes;
        this.navId = navId;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setDark(boolean dark) {
        this.dark = dark;
    }

    public boolean isDark() {
        return dark;
    }
}
