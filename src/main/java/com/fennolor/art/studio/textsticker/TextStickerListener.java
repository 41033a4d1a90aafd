/*
 * Lets code ask any sticker view for its text without knowing its class. TextStickerManager uses
 * getTextData to tell text stickers from picture ones. TextStickerCallback is how a view reports
 * being brought forward or tapped again.
 */
package com.fennolor.art.studio.textsticker;

/** A view that shows a text sticker. */
public interface TextStickerListener {

    /** The text shown; null for a picture sticker. */
    TextSticker getTextData();

    interface TextStickerCallback {
        void onStickerBroughtToFront(TextStickerView textSticker);

        /** The selected sticker was tapped again. */
        void onStickerEvent(TextStickerEvent e);
    }
}
