/*
 * Holds the loaded sticker and frame lists with their type names, and builds the server URLs of
 * pack thumbnails, frame archives and previews. Every URL starts from getBasePath, so a base URL
 * with or without a trailing slash gives exactly one slash before the path.
 */
package catalog;

import android.content.Context;

import com.fennolor.art.studio.sticker.StickerItem;

import java.util.List;

import server.ServerConfig;

/**
 * The loaded sticker and frame catalog, and the server paths of its packs. Names keep their spaces
 * in titles; in URLs spaces are written as %20.
 */
public class StickerCatalog {
    private final List<StickerItem> stickers;
    private final List<StickerItem> frames;
    private final List<String> stickerTypes;
    private final List<String> frameTypes;

    public StickerCatalog(List<StickerItem> stickers, List<StickerItem> frames, List<String> stickerTypes, List<String> frameTypes) {
        this.stickers = stickers;
        this.frames = frames;
        this.stickerTypes = stickerTypes;
        this.frameTypes = frameTypes;
    }

    public List<StickerItem> getStickers() {
        return stickers;
    }

    public List<StickerItem> getFrames() {
        return frames;
    }

    public List<String> getStickerTypes() {
        return stickerTypes;
    }

    public List<String> getFrameTypes() {
        return frameTypes;
    }

    /** The server base URL without its trailing "/". */
    public static String getBasePath(Context context) {
        String url = ServerConfig.getBaseUrl();
        // A base ending in "/" loses that one character, so joining it with "/libs/..." gives no
        // double slash; a base without it is returned unchanged.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** The pack's thumbnail, libs/thumbs/(stickers|frames)/name.png. */
    public static String getThumbPath(Context context, String name, boolean isFrame) {
        return getBasePath(context) + "/libs/thumbs/" + folder(isFrame) + "/" + encode(name) + ".png";
    }

    /** A frame pack's archive, libs/frames/name.io. */
    public static String getFrameCodePath(Context context, String name) {
        return getBasePath(context) + "/libs/frames/" + encode(name) + ".io";
    }

    /** Preview image index of a pack, libs/previews/(stickers|frames)/title/index.png. */
    public static String getThumbnailPath(Context context, String title, boolean isFrame, int index) {
        return getBasePath(context) + "/libs/previews/" + folder(isFrame) + "/" + encode(title) + "/" + index + ".png";
    }

    private static String folder(boolean isFrame) {
        return isFrame ? "frames" : "stickers";
    }

    private static String encode(String name) {
        // replaceAll takes a regex, but a single space matches only itself, so every space becomes
        // %20 and no other character changes; "Cute Cats" gives "Cute%20Cats".
        return name.replaceAll(" ", "%20");
    }
}
