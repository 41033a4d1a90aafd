package cache;

import com.fennolor.art.studio.sticker.StickerItem;

import java.util.Arrays;
import java.util.List;

import cas2.waterfall.photo.editor.R;

/** The built-in overlays and frame patterns the editor offers. */
public class OverlayCache {
    /** The overlay tab's items; each item's drawableId is its drawable. */
    public static List<StickerItem> overlayItems = Arrays.asList(
            new StickerItem(R.drawable.overlay_01), new StickerItem(R.drawable.overlay_02), new StickerItem(R.drawable.overlay_03));
    /** The built-in frame patterns (drawables), listed before the downloaded frame packs. */
    public static int[] patternData = {R.drawable.frame_01, R.drawable.frame_02, R.drawable.frame_03};
}
