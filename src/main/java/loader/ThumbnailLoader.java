/*
 * Ties each ImageView to at most one pending decode through the PlaceholderDrawable it shows. A
 * caller checks shouldLoad, builds a loader, puts a PlaceholderDrawable that names it into the
 * view, and calls start. The decode runs on a shared single-thread executor and the result is
 * posted back to the main thread. shouldLoad and deliver both find the view's current loader
 * through its placeholder, so a newer load marks the older one cancelled and the older result is
 * dropped.
 */
package loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.ui.MediaHelper;
import media.ImageItem;

/**
 * Decodes one photo off the main thread, at most maxSize on its longest side, into an ImageView
 * that shows a PlaceholderDrawable meanwhile. A view reused for another photo drops the older load.
 */
public class ThumbnailLoader {
    /**
     * Shared by all loaders, so decodes run one at a time in the order they were started.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    private final Context context;
    /**
     * Weak so that a pending decode does not keep a discarded view alive.
     */
    private final WeakReference<ImageView> imageViewRef;
    private final ImageItem item;
    private final boolean rotate;
    private final int maxSize;
    /**
     * Set in start; shouldLoad compares it to spot a repeat request for the same photo.
     */
    private long id;
    /**
     * Volatile because it is set on the main thread and read on the executor thread.
     */
    private volatile boolean cancelled;

    /** With rotate, the photo is turned by its recorded orientation. */
    public ThumbnailLoader(Context context, ImageView imageView, ImageItem item, boolean rotate, int maxSize) {
        // The application context is kept instead of the caller's, since the loader outlives the
        // call.
        this.context = context.getApplicationContext();
        this.imageViewRef = new WeakReference<>(imageView);
        this.item = item;
        this.rotate = rotate;
        this.maxSize = maxSize;
    }

    /**
     * False when the view is already loading this id; otherwise a load of another id into the view
     * is cancelled and true is returned.
     */
    public static boolean shouldLoad(long id, ImageView imageView) {
        ThumbnailLoader loader = getLoader(imageView);
        if (loader != null) {
            if (loader.id == id) {
                return false;
            }
            loader.cancelled = true;
        }
        return true;
    }

    private static ThumbnailLoader getLoader(ImageView imageView) {
        // Once the photo is shown the drawable is no longer a placeholder, so no loader is found
        // and any new request goes ahead.
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof PlaceholderDrawable) {
            return ((PlaceholderDrawable) drawable).loaderRef.get();
        }
        return null;
    }

    public void start(Long[] ids) {
        // Only the first id is used.
        id = ids[0];
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            // A load cancelled before its turn skips the decode but still posts, and deliver then
            // ignores the null.
            final Bitmap bitmap = cancelled ? null : decode();
            mainHandler.post(() -> deliver(bitmap));
        });
    }

    private Bitmap decode() {
        Uri uri = Uri.parse(item.getUri());
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size; it consumes the stream, so the second pass opens
            // it again.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Doubles the sample size until the longest side fits: 4000x3000 with maxSize 1000
            // tries 1 and 2, settles on 4, and decodes about 1000x750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (rotate && bitmap != null && item.getOrientation() != 0) {
                bitmap = MediaHelper.rotateBitmap(bitmap, item.getOrientation());
            }
            return bitmap;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private void deliver(Bitmap bitmap) {
        ImageView imageView = imageViewRef.get();
        // The getLoader check drops the result when the view now shows another load's placeholder
        // or a finished image.
        if (!cancelled && bitmap != null && imageView != null && getLoader(imageView) == this) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /** The placeholder image, which remembers the load meant to replace it. */
    public static class PlaceholderDrawable extends BitmapDrawable {
        private final WeakReference<ThumbnailLoader> loaderRef;

        public PlaceholderDrawable(Resources res, Bitmap bitmap, ThumbnailLoader loader) {
            super(res, bitmap);
            this.loaderRef = new WeakReference<>(loader);
        }
    }
}
