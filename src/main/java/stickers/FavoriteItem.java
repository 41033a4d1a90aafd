/*
 * Immutable pair of pack path and sticker position; both are set once in the constructor and only
 * read after that.
 */
package stickers;

/** A favourite the home screen opens the editor with: a sticker pack and the sticker's position in it. */
public class FavoriteItem {
    private final String path;
    private final int position;

    public FavoriteItem(String path, int position) {
        this.path = path;
        this.position = position;
    }

    public String getPath() {
        return path;
    }

    public int getPosition() {
        return position;
    }
}
