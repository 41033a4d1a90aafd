/*
 * Reads images from the MediaStore for a gallery. loadImageBuckets queries external images newest
 * first, groups rows into ImageBucket albums by bucket id, fills each bucket's images through
 * buildBucketItems, and appends a final bucket whose images are one ImageItem per album. The
 * remaining static helpers fetch a MediaStore thumbnail, rotate a bitmap and read native heap
 * figures.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Debug;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import cas2.waterfall.photo.editor.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import media.ImageBucket;
import media.ImageItem;

public class MediaHelper {


    /**
     * Checks the app's own grant through checkCallingOrSelfPermission; a denied
     * READ_EXTERNAL_STORAGE makes loadImageBuckets return early.
     */
    private static boolean hasPermission(Activity parent, String permission) {
        return parent.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Walks the three parallel lists of one bucket by index; they stay the same length because
     * loadImageBuckets appends to all three for every row. Each item passes an empty name, count 0
     * and false, where album entries pass the bucket name, image count and true.
     */
    private static List< ImageItem> buildBucketItems(Activity parent, ArrayList<ImageBucket> buckets, int position ) {

        List<ImageItem> images = new ArrayList<>();

        ImageBucket bucket = buckets.get(position);
        List<Long> imageIDList= bucket.imageIds;
        List<Integer> orientationList = bucket.orientations;
        List<String> imageUriList = bucket.imageUris;

        for(int i=0; i<imageIDList.size();i++) {
            ImageItem imageItem =new ImageItem(parent, "", 0, false, imageIDList.get(i), orientationList.get(i), imageUriList.get(i));
            images.add(imageItem);
        }

        return images ;


    }
    /**
     * Returns null for a null context and also when the MediaStore call throws, since the
     * exception is swallowed; kind is passed through unchanged.
     */
    public static Bitmap getThumbnail(Context context, long id, int kind) {
        if(context==null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                    context.getContentResolver(),id, kind, null);
        }
        catch (Exception e) {

        }

        return bitmap;
    }

    /**
     * Without read permission this returns an empty list with no trailing album bucket. Otherwise
     * the trailing bucket is always present, even when no rows match, so callers must handle both
     * shapes. With appFolderOnly, only the app's own folder is listed; without, every image.
     */
    public static ArrayList<ImageBucket> loadImageBuckets(Activity parent, boolean appFolderOnly) {
        if (!hasPermission(parent, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return new ArrayList<>();
        }

        ArrayList<ImageBucket> buckets = new ArrayList<>();
        List<Integer> bucketIds = new ArrayList<>();
        ContentResolver cr = parent.getContentResolver();

        String[] projection = new String[]{
                Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                Media.BUCKET_ID,
                Media._ID,
                Media.ORIENTATION,
                Media.DATA
        };
        // Without appFolderOnly, where and params are both null, so the query matches every
        // external image.
        String where = appFolderOnly ? Media.DATA + " like ? " : null;
        // With appFolderOnly, only images whose path contains the directory string from resources
        // match.
        String[] params = appFolderOnly ? new String[]{"%" + parent.getString(R.string.directory)
                + "%"} : null;
        // Newest first: the first row seen for each bucket becomes its cover image and its first
        // orientation, which the album entries below rely on.
        String orderBy = Media.DATE_MODIFIED + " DESC";

        Cursor cursor;
        cursor  = cr.query (Media.EXTERNAL_CONTENT_URI, projection,
                where, params, orderBy);

        int bucketDisplayNameIndex;
        int bucketIdIndex;
        int imageIdIndex;
        int orientationIndex;
        int dataPathIndex;
        // A null cursor or a query with no rows skips grouping, leaving buckets empty so only the
        // trailing bucket is returned.
        if(cursor!=null && cursor.moveToFirst()) {

            bucketDisplayNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            bucketIdIndex = cursor.getColumnIndex(Media.BUCKET_ID);
            imageIdIndex = cursor.getColumnIndex(Media._ID);
            orientationIndex = cursor.getColumnIndex(Media.ORIENTATION);
            dataPathIndex = cursor.getColumnIndex(Media.DATA);

            do {
                ImageBucket bucket = new ImageBucket();
                bucket.bucketId = cursor.getInt(bucketIdIndex);
                // A known bucket id appends the row to the bucket at the same index in buckets,
                // since bucketIds and buckets grow together; continue in a do-while still runs
                // moveToNext, so the loop advances. Example: rows with bucket ids 7, 3, 7 give
                // buckets [7 holding rows one and three, 3 holding row two] and bucketIds [7, 3].
                if (bucketIds.contains(bucket.bucketId)) {
                    ImageBucket existing = buckets.get(bucketIds.indexOf(bucket.bucketId));
                    existing.imageIds.add(Long.valueOf(cursor.getLong(imageIdIndex)));
                    existing.orientations.add(Integer.valueOf(cursor.getInt(orientationIndex)));
                    Uri contentUriImage = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  cursor.getInt(imageIdIndex));
                    existing.imageUris.add(contentUriImage.toString());
                    continue;
                }

                String bucketName = cursor.getString(bucketDisplayNameIndex);
                bucketIds.add(bucket.bucketId);
                bucket.bucketName = bucketName;
                bucket.coverImageId =  cursor.getLong(imageIdIndex);
                bucket.imageIds.add(Long.valueOf(cursor.getLong(imageIdIndex)));
                buckets.add(bucket);
                bucket.orientations.add(Integer.valueOf(cursor.getInt(orientationIndex)));
                Uri contentUriImage = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  cursor.getInt(imageIdIndex));
                bucket.imageUris.add(contentUriImage.toString());
            } while (cursor.moveToNext());
         }
        if (cursor != null) {
            cursor.close();
        }

        List<ImageItem> albums = new ArrayList<>();
        for(int i=0; i<buckets.size();i++) {
            // Every bucket in the list was created from a row, so it holds at least one
            // orientation and index 0 exists.
            ImageItem imageItem = new ImageItem(parent, buckets.get(i).bucketName, buckets.get(i).imageIds.size(), true, buckets.get(i).coverImageId,  buckets.get(i).orientations.get(0));
            albums.add(imageItem);
        }

        // A trailing bucket lists one entry per album; every other bucket lists its own images
        ImageBucket bucket = new ImageBucket();
        buckets.add(bucket);
        buckets.get(buckets.size()-1).images = albums;
        // The loop stops before the trailing bucket, which already holds the album entries; each
        // earlier bucket gets one ImageItem per image.
        for (int p=0; p<buckets.size()-1; p++) {
            buckets.get(p).images = MediaHelper.buildBucketItems(parent, buckets, p);}
         return buckets;

    }


    public static void logNativeHeapUsage() {
        final double allocated = Double.valueOf(Debug.getNativeHeapAllocatedSize())/(1024*1024);
        final double available = Double.valueOf(Debug.getNativeHeapSize())/1048576.0;
        final double free = Double.valueOf(Debug.getNativeHeapFreeSize())/1048576.0;
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
    }

    /**
     * Only 90, 180 and 270 rotate; 0 returns null instead of a bitmap, and any other value builds
     * a bitmap of the same size with no rotation. Example: 90 on a 400 by 300 source gives a 300
     * by 400 result.
     */
    public static Bitmap rotateBitmap(Bitmap src, int rotateOrientation) {
        Matrix mat = new Matrix();
        if(rotateOrientation == 0) {
            return null;
        }
        if(rotateOrientation==90) {
            mat.postRotate(90f);
        }
        else if (rotateOrientation==180) {
            mat.postRotate(180f);
        }
        else if (rotateOrientation== 270) {
            mat.postRotate(270f);
        }
        return Bitmap.createBitmap(src, 0,0, src.getWidth(), src.getHeight(), mat, true);
    }

}
