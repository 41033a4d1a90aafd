/*
 * Only onStickerSelected is abstract. The other callbacks default to no-ops, so a host overrides
 * just the ones it handles and ignores the rest.
 */
package com.fennolor.art.studio.sticker;

/**
 * Callbacks from the sticker pages, the shop and the pack preview to the activity hosting them.
 * A host implements the ones it uses.
 */
public interface StickerClickListener {

    /** A sticker or pack was chosen: a grid or list tap, or the preview's action on a ready pack. */
    void onStickerSelected(StickerItem item, int position);

    /** The pack at position in the preview has been downloaded. */
    default void onStickerDownloaded(int position) {
    }

    /** The downloaded state of the pack with this title changed on a shop page. */
    default void onPackStateChanged(String title) {
    }

    default void onAdjustProgress(int progress) {
    }

    default void onFontSelected(String fontName) {
    }
}
