/*
 * Gathers app-wide helpers. It keeps the application context from init for later media scans,
 * builds and deletes pack folders under the app's external files folder, checks pack, image and
 * post files, sizes photo decodes against the heap, routes a post through sign-in when needed, and
 * styles views. init must run before scanFile, and runPostLoad needs LayoutConfig.catalog already
 * set.
 */
package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import analytics.Analytics;
import app.post.SocialUtils;
import app.profile.CreatePostFragment;
import app.profile.SocialRegisterFragment;
import app.ui.FragmentNavigator;
import app.util.UriUtils;
import cas2.waterfall.photo.editor.R;
import com.bumptech.glide.Glide;
import com.fennolor.art.studio.sticker.StickerItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import session.UserSession;

/**
 * App helpers. Downloaded packs live under the app's files folder: stickers in "/s/", frames in
 * "/f/", each pack as a folder plus its archive "name.dat".
 */
public class AppUtils {
    /** Largest GIF that may be posted. */
    private static final long MAX_GIF_BYTES = 8 * 1024 * 1024;
    /** Packs shown in a home list before its "more" tile. */
    private static final int DISPLAY_COUNT = 10;

    /**
     * Set only by init; scanFile passes it to the media scanner, so calls before init pass null.
     */
    private static Context appContext;

    /** Keeps the application context and makes the pack folders. Called once at start. */
    public static void init(Context context) {
        // The application context is kept rather than the caller's, so the static field outlives
        // any one screen.
        appContext = context.getApplicationContext();
        // With an empty name these make the sticker and frame roots themselves.
        getStorageDir(context, "/s/", "");
        getStorageDir(context, "/f/", "");
    }

    /** Clears the state handed between screens, so the home screen started next begins afresh. */
    public static void reset() {
        UserSession.cachedState = null;
        UserSession.currentProject = null;
    }

    /** Fetches the catalog's pack thumbnails into the image cache once the catalog is loaded. */
    public static void runPostLoad() {
        // Throws if the catalog is still null, so call only after it is published; fetch warms the
        // cache with no target view.
        for (StickerItem item : LayoutConfig.catalog.getStickers()) {
            Picasso.get().load(item.thumbnailPath).fetch();
        }
        for (StickerItem item : LayoutConfig.catalog.getFrames()) {
            Picasso.get().load(item.thumbnailPath).fetch();
        }
    }

    /** The folder sub + name under the app's files folder, made if missing. */
    public static File getStorageDir(Context context, String sub, String name) {
        return getStickerFile(context, sub, name, true);
    }

    /** The file or folder sub + name under the app's files folder; made as a folder when create. */
    public static File getStickerFile(Context context, String sub, String name, boolean create) {
        // sub begins and ends with a slash, so "/s/" with "pack" gives the folder s/pack under the
        // files folder, and an empty name gives s itself.
        File file = new File(context.getExternalFilesDir(null), sub + name);
        if (create) {
            // mkdirs also makes missing parents; its result is not checked, so a failure only
            // shows when the file is used.
            file.mkdirs();
        }
        return file;
    }

    /** The file fileName in the folder sub + name. */
    public static File getFile(String fileName, Context context, String sub, String name) {
        // The parent folder is made first, so a write to the returned file has a folder to land
        // in.
        return new File(getStorageDir(context, sub, name), fileName);
    }

    /** A content URI from this app's FileProvider, or a file URI when fileScheme. */
    public static Uri getUriForFile(Context context, File file, boolean fileScheme) {
        if (fileScheme) {
            return Uri.fromFile(file);
        }
        // The authority is the package name plus a string resource and must match the provider
        // declared in the manifest; FileProvider rejects files outside its configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + context.getString(R.string.file_provider_name), file);
    }

    /** Tells the media scanner about the file, so galleries show its current state. */
    public static void scanFile(File file) {
        // The scan runs asynchronously, with no MIME type and no completion callback.
        MediaScannerConnection.scanFile(appContext, new String[]{file.getAbsolutePath()}, null, null);
    }

    /** Deletes the file or folder with everything in it. */
    public static void deleteDir(String path) {
        File file = new File(path);
        // listFiles is null for a plain file or an unreadable folder, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child.getAbsolutePath());
            }
        }
        // Children go first because File.delete fails on a non-empty folder; its result is not
        // checked.
        file.delete();
    }

    /** A pack folder is complete when it holds at least two non-empty image files. */
    public static boolean isValidDir(File dir) {
        // A missing or unreadable folder lists as null and so counts as incomplete.
        File[] files = dir.listFiles();
        int images = 0;
        if (files != null) {
            for (File file : files) {
                // Subfolders, zero-length files and non-image names are not counted.
                if (file.isFile() && file.length() > 0 && isImageFile(file.getName())) {
                    images++;
                }
            }
        }
        return images >= 2;
    }

    public static boolean isImageFile(String fileName) {
        // Lower-cased so upper-case extensions match; GIF and other types are not images here.
        String name = fileName.toLowerCase();
        return name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".webp");
    }

    /** The first packs of a catalog list, for a home list that ends in a "more" tile. */
    public static List<StickerItem> toDisplayList(List<StickerItem> items) {
        // subList is a view, so it is copied and callers may change the result without touching
        // the catalog list; 25 items give the first 10, 4 give all 4, none give an empty list.
        return new ArrayList<>(items.subList(0, Math.min(DISPLAY_COUNT, items.size())));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, which reads as offline.
        return info != null && info.isConnected();
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            // Flags 0 asks for no extra data; the lookup only has to succeed or throw.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens this app's store page, in the store app or else in the browser. */
    public static void openStore(Activity activity) {
        String id = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            // Without an app for the market scheme the web store page opens instead; if that has
            // no handler either, the exception escapes.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 16dp at density 2.625 gives 42px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Longest side in pixels for decoding a photo: what a share of the heap allows for count
     * ARGB bitmaps held at once, at most maxSize.
     */
    public static int getMaxImageSize(Context context, int count, float maxSize) {
        // A 256 MiB heap with count 2 gives 268435456 / 8 / 2 = 16777216 bytes; at 4 bytes per
        // ARGB pixel that is 4194304 pixels, whose square root is 2048, then capped at maxSize.
        // count must be above zero or the division throws.
        long budget = Runtime.getRuntime().maxMemory() / 8 / count;
        return (int) Math.min(maxSize, Math.sqrt(budget / 4));
    }

    /** The export size to use for a wanted size, lowered when the heap is small. */
    public static int getTargetSize(Context context, int size) {
        return getMaxImageSize(context, 1, size);
    }

    /** Orientation in degrees from the photo's EXIF data. */
    public static int getExifOrientation(String path) throws IOException {
        // Only the three plain rotations map to degrees; flips, transposes, a missing tag and
        // normal all give 0, and an unreadable file throws IOException.
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /** Scales a small photo up to a width of 500 pixels, keeping its ratio. */
    public static Bitmap enlargeBitmap(Bitmap bitmap) {
        // A 250x400 photo gives scale 2 and a 500x800 result; wider photos are shrunk to width 500
        // the same way.
        float scale = 500f / bitmap.getWidth();
        return Bitmap.createScaledBitmap(bitmap, 500, Math.round(bitmap.getHeight() * scale), true);
    }

    /** Whether the URI holds an image Android can decode. */
    public static boolean isValidImageUri(Uri uri, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only bounds are decoded, so no pixels are allocated; try-with-resources closes the
        // stream, and a missing file arrives as an IOException.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return false;
        }
        // Undecodable data leaves the sizes at -1, so it fails here rather than throwing.
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /** A post needs a non-empty file, and a GIF at most MAX_GIF_BYTES; otherwise a toast says why. */
    public static boolean isValidPostFile(File file, Context context, boolean isGif) {
        if (!file.isFile() || file.length() == 0) {
            Toast.makeText(context, R.string.post_file_invalid, Toast.LENGTH_SHORT).show();
            return false;
        }
        // 8 * 1024 * 1024 is 8388608 bytes; files that aren't GIFs have no size limit here.
        if (isGif && file.length() > MAX_GIF_BYTES) {
            Toast.makeText(context, R.string.post_gif_too_large, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Opens the create-post screen in containerId for the photo at path, a file path or a content
     * URI. A signed-out user signs in first, in registerContainerId. message prefills the caption;
     * eventLog names the screen the post comes from.
     */
    public static void showCreatePost(final FragmentActivity activity, String path, final int containerId, int registerContainerId,
                                      final String message, final String eventLog, final CreatePostFragment.OnPostCreatedListener listener) {
        // A content URI is turned into a file path up front, so both routes below hand the post
        // screen the same kind of path.
        final String filePath = SocialUtils.isLocalFile(path) ? path : UriUtils.getPath(activity, Uri.parse(path));
        if (UserSession.session == null) {
            FragmentNavigator.showRegisterFragment(activity, new SocialRegisterFragment.LoginListener() {
                @Override
                public void onSuccess() {
                    // The post screen opens only after sign-in succeeds; a failed sign-in opens
                    // nothing.
                    FragmentNavigator.showPostFragment(activity, containerId, filePath, message, eventLog, listener);
                }

                @Override
                public void onFailure() {
                }
            }, registerContainerId);
            // Returning here keeps the post screen from opening before sign-in finishes.
            return;
        }
        FragmentNavigator.showPostFragment(activity, containerId, filePath, message, eventLog, listener);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused there is no window token to hide the keyboard from, so nothing
        // happens.
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int getStatusBarHeight(Context context) {
        // The system dimension is looked up by name; an id of 0 means it is absent and the height
        // reads as 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Frees the image caches before the editor decodes a full-size photo. */
    public static void prepareForEditor(Activity activity) {
        // Glide requires clearMemory on the main thread, so call this from UI code; the disk cache
        // is untouched.
        Glide.get(activity).clearMemory();
    }

    public static void trackFrameUsage(Context context) {
        Analytics.logEvent(context, "Frame-Apply");
    }

    /** The title font. */
    public static void applyFont(Context context, TextView textView) {
        // Picks the condensed sans-serif family in bold from the system fonts.
        textView.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
    }

    /** Sets the app title in the title font. */
    public static void setupTitle(Activity activity, TextView textView) {
        textView.setText(R.string.app_name);
        applyFont(activity, textView);
    }

    /** Bold text in the main colour, as for leaderboard ranks. */
    public static void styleText(Context context, TextView textView) {
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(ContextCompat.getColor(context, R.color.color_main));
    }

    /** The name in bold, to be appended to a sentence. */
    public static CharSequence styleName(String name) {
        SpannableString text = new SpannableString(name);
        // The span covers the whole name and is exclusive at both ends, so text appended later is
        // not bolded.
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    public static void tintSeekBar(Context context, SeekBar seekBar) {
        // One tint serves both track and thumb, so they always share the main colour.
        ColorStateList tint = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_main));
        seekBar.setProgressTintList(tint);
        seekBar.setThumbTintList(tint);
    }
}
