/*
 * Process-wide static state, shared between the code that sets favourites and the home screen that
 * reads them.
 */
package favorites;

import java.util.List;

import stickers.FavoriteItem;

/**
 * Favourites that replace the built-in frames of the home screen's favourite list: one entry per
 * tile, or a single pack whose stickers are opened by the tapped position when loadByPosition.
 * Null while none are set, and then the tiles open FavoriteDefaults' built-in frames.
 */
public class FavoritesHolder {
    public static List<FavoriteItem> items;
    /**
     * Defaults to false, which means one entry per tile.
     */
    public static boolean loadByPosition;
}
