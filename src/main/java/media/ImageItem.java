/*
 * Immutable value for either a single photo or an album row, told apart by isAlbum. All three
 * constructors chain to the seven-argument one, which fills the defaults for the fields a shorter
 * constructor leaves out.
 */
package media;

import android.content.Context;

/** A photo on the device, or an album entry (name, image count, cover image id). */
public class ImageItem {
    private final String name;
    private final int count;
    private final boolean album;
    private final long id;
    private final int orientation;
    private final String uri;

    public ImageItem(Context context, String name, int count, boolean album, long id, int orientation, String uri) {
        this.name = name;
        this.count = count;
        this.album = album;
        this.id = id;
        this.orientation = orientation;
        this.uri = uri;
    }

    public ImageItem(Context context, String name, int count, boolean album, long id, int orientation) {
        // No URI is known here, so getUri returns null for items built this way.
        this(context, name, count, album, id, orientation, null);
    }

    /** A single photo known only by its URI. */
    public ImageItem(Context context, int orientation, String uri) {
        // Uses an empty name, count 0, no album flag and id 0, so only orientation and uri carry
        // data.
        this(context, "", 0, false, 0, orientation, uri);
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public boolean isAlbum() {
        return album;
    }

    /** The MediaStore id; for an album, its cover image's id. */
    public long getId() {
        return id;
    }

    /** Degrees. */
    public int getOrientation() {
        return orientation;
    }

    public String getUri() {
        return uri;
    }
}
