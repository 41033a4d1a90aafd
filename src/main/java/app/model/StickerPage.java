/*
 * Exactly one of path and stickerIds is set, depending on the constructor used; the other stays
 * null, so callers test which one to read.
 */
package app.model;

/** One sticker page of the editor: a pack folder, or a row of built-in sticker drawables. */
public class StickerPage {
    private String path;
    private int[] stickerIds;

    public StickerPage(String path) {
        this.path = path;
    }

    public StickerPage(int[] stickerIds) {
        this.stickerIds = stickerIds;
    }

    public String getPath() {
        return path;
    }

    public int[] getStickerIds() {
        return stickerIds;
    }
}
