/*
 * Decodes sticker bitmaps and keeps them within a size limit, either by scaling a decoded drawable
 * here or by passing a file to BitmapLoader.
 */
package loader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import bitmaps.BitmapLoader;

/** Loads sticker pictures, from the app's drawables or from downloaded files. */
public class StickerImageLoader {

    /** The drawable id, decoded with its longer side at most maxSize (no bound when maxSize <= 0). */
    public static Bitmap loadFromResources(Resources resources, int id, int maxSize) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, id);
        // A failed decode gives longer 0, so the null bitmap is returned without scaling.
        int longer = bitmap == null ? 0 : Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxSize > 0 && longer > maxSize) {
            // Both sides scale by maxSize/longer with integer division: 300x200 with maxSize 256
            // becomes 256x170, and 800x400 with 200 becomes 200x100.
            return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSize / longer, bitmap.getHeight() * maxSize / longer, true);
        }
        return bitmap;
    }

    /** The image file at path, within maxSize as loadFromResources. */
    public static Bitmap loadFromFile(String path, int maxSize) {
        return BitmapLoader.decodeFile(path, 0, maxSize);
    }
}
