/*
 * Indexes files lazily. add asks the media scanner about a path, which Robolectric only records,
 * and the next query copies every recorded path that is a file into an in-memory SQLite table,
 * registering an input stream for each new row's uri. Queries, the id lookup in add and the row
 * lookup in delete all go through that scan, so a file becomes visible on the first query after
 * scanFile. A uri ending in a number is narrowed to that row's _id.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * The device's media store, which Robolectric lacks (the host's part, like TestMainApplication's
 * providers): it indexes every file the media scanner was told of, answers queries with SQL on
 * its columns, opens an image by its content uri and deletes the file with its row. The image is
 * opened as a plain file stream registered for its uri, without a ParcelFileDescriptor.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * The database lives only as long as this provider instance, so each install starts with an
     * empty table.
     */
    private SQLiteDatabase db;

    /** Registers the media store for the running test. */
    public static void install() {
        // Each call registers a new instance with an empty table.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Puts a photo into the media store as a camera app would, and returns its content uri. */
    public static Uri add(Context context, File photo) {
        // Robolectric only records the path here, and the row appears at the next query.
        MediaScannerConnection.scanFile(context, new String[]{photo.getAbsolutePath()}, null, null);
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{photo.getAbsolutePath()}, null)) {
            // This relies on the row existing: if the path was not a file when scanned, the cursor
            // is empty and getLong throws.
            cursor.moveToFirst();
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
        }
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database.
        db = SQLiteDatabase.create(null);
        // Because _data is UNIQUE, scanning a path twice still leaves one row, and orientation
        // stays 0 since scan never sets it.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, bucket_id INTEGER,"
                + " bucket_display_name TEXT, orientation INTEGER DEFAULT 0, date_modified INTEGER)");
        return true;
    }

    /** Indexes the scanned files that exist and are not indexed yet. */
    private void scan() {
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
            File file = new File(path);
            // A path that is not a file yet, or no longer, is skipped now and tried again on the
            // next scan.
            if (file.isFile()) {
                ContentValues values = new ContentValues();
                values.put("_data", path);
                // Files in one folder share a bucket: the hash of the lowercased parent path, with
                // the folder's name shown, such as Camera for DCIM/Camera.
                values.put("bucket_id", file.getParent().toLowerCase().hashCode());
                values.put("bucket_display_name", file.getParentFile().getName());
                // The value is in seconds, as the MediaStore column keeps it.
                values.put("date_modified", file.lastModified() / 1000);
                long id = db.insertWithOnConflict("files", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                // -1 means the path was already indexed and the insert was ignored, so each row's
                // stream is registered only once.
                if (id != -1) {
                    Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    // The supplier opens the file again on each read, so every read sees the file
                    // as it is then.
                    shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(uri, () -> open(file));
                }
            }
        }
    }

    /** A uri ending in a number names one row. */
    private static String byId(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        // For example, a uri ending in 7 with selection x gives "_id=7 AND (x)", while a uri
        // ending in a word keeps the selection as given.
        if (last == null || !last.matches("\\d+")) {
            return selection;
        }
        return "_id=" + last + (selection == null ? "" : " AND (" + selection + ")");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Scanning first is what makes newly scanned files show up in any query.
        scan();
        return db.query("files", projection, byId(uri, selection), selectionArgs, null, null, sortOrder);
    }

    /** A deleted file reads as empty, which decodes to nothing. */
    private static InputStream open(File file) {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            // A missing file gives an empty stream instead of an exception.
            return new ByteArrayInputStream(new byte[0]);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The files are deleted first, found with the same uri and selection as the rows, so each
        // removed row's file goes too.
        try (Cursor cursor = query(uri, new String[]{"_data"}, selection, selectionArgs, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        // Returns how many rows were removed.
        return db.delete("files", byId(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
