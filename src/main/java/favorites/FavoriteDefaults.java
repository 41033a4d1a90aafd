/*
 * Lists the built-in favourite frames in tile order; each item's position is the frame index the
 * editor opens.
 */
package favorites;

import com.fennolor.art.studio.sticker.StickerItem;

import java.util.Arrays;
import java.util.List;

import cas2.waterfall.photo.editor.R;

/**
 * The built-in frames shown in the home screen's favourite list; each item's drawableId is the
 * frame's drawable. The editor opens tile i as frame i of the "_default_frame" pack.
 */
public class FavoriteDefaults {
    /**
     * Arrays.asList gives a fixed-size list: elements can be replaced, but adding or removing
     * throws.
     */
    public static final List<StickerItem> items = Arrays.asList(
            new StickerItem(R.drawable.favorite_frame_1),
            new StickerItem(R.drawable.favorite_frame_2),
            new StickerItem(R.drawable.favorite_frame_3));
}
