/*
 * Reads parallel arrays of photo ids and orientations from the intent, draws them once into one
 * grid bitmap shown as the preview, and on save writes that same bitmap to the gallery and opens
 * the share screen with its URI.
 */
package com.fennolor.art.studio.collage;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fennolor.art.studio.activity.SaveActivity;

import bitmaps.BitmapLoader;
import cas2.waterfall.photo.editor.R;
import util.AppUtils;

/**
 * Lays the photos chosen in the gallery ("photo_id_list", "photo_orientation_list") out as a
 * square grid in one image; save stores it in the app's folder like the editor does and opens the
 * share screen.
 */
public class CollageArtActivity extends AppCompatActivity {
    private Bitmap collage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);
        long[] ids = getIntent().getLongArrayExtra("photo_id_list");
        int[] orientations = getIntent().getIntArrayExtra("photo_orientation_list");
        collage = buildCollage(ids, orientations);
        ((ImageView) findViewById(R.id.imv_collage_preview)).setImageBitmap(collage);
        findViewById(R.id.imb_collage_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_collage_save).setOnClickListener(v -> save());
    }

    /** Each photo is cropped to a square around its centre; one that does not load stays white. */
    private Bitmap buildCollage(long[] ids, int[] orientations) {
        // The grid is as square as possible: for 5 photos sqrt(5) is about 2.24, so 3 columns, and
        // rows = (5 + 2) / 3 = 2, leaving the last cell white.
        int columns = (int) Math.ceil(Math.sqrt(ids.length));
        int rows = (ids.length + columns - 1) / columns;
        // The maximum image size is split across the columns so the whole width stays within it;
        // if that size were 1500, 3 columns give 500-pixel cells and a 1500 by 1000 collage.
        int cell = AppUtils.getMaxImageSize(this, 1, 1500f) / columns;
        Bitmap result = Bitmap.createBitmap(cell * columns, cell * rows, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < ids.length; i++) {
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ids[i]);
            Bitmap photo = BitmapLoader.decodeUri(this, uri, orientations[i], cell);
            if (photo == null) {
                continue;
            }
            int side = Math.min(photo.getWidth(), photo.getHeight());
            // The crop is the largest centred square: an 800 by 600 photo gives side 600, left
            // 100, top 0.
            int left = (photo.getWidth() - side) / 2;
            int top = (photo.getHeight() - side) / 2;
            // Cells fill row by row; with 3 columns, photo 4 lands in column 1 of row 1.
            int x = i % columns * cell;
            int y = i / columns * cell;
            canvas.drawBitmap(photo, new Rect(left, top, left + side, top + side), new Rect(x, y, x + cell, y + cell), paint);
            photo.recycle();
        }
        return result;
    }

    private void save() {
        // The file is named by the current time in milliseconds and put in the folder named by the
        // directory string; if no URI comes back, a toast is shown and the share screen is not
        // opened.
        Uri uri = BitmapLoader.saveToGallery(this, collage, System.currentTimeMillis() + ".jpg", "/" + getString(R.string.directory), false);
        if (uri == null) {
            Toast.makeText(this, R.string.exception_unexpected, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, SaveActivity.class);
        intent.putExtra("imagePath", uri.toString());
        intent.putExtra("is_save_image", true);
        startActivity(intent);
    }
}
