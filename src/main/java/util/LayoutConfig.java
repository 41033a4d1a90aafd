package util;

import catalog.StickerCatalog;

/** The loaded catalog and its load status, shared by the screens. */
public class LayoutConfig {
    /** Null until StickerLoader has published the catalog. */
    public static StickerCatalog catalog;
    /** 0 loading, 1 loaded, 2 failed. */
    public static int status;
    /** Width in pixels of the preview grid, measured once; 0 until then. */
    public static int previewWidth;
}
