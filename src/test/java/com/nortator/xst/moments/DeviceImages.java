/*
 * An in-memory media provider registered for Robolectric under the MediaStore authority. add
 * writes a real PNG under the public Pictures directory and inserts a row with its path and date
 * added through the content resolver. query returns every stored row, newest first, with only the
 * columns asked for. install must run before add, since the insert needs a provider on that
 * authority.
 */
package com.nortator.xst.moments;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** The device's image store for the gallery: PNG files under Pictures, and MediaStore rows (path, date added) naming them. */
public class DeviceImages extends ContentProvider {

    /**
     * Rows in insertion order; query sorts a copy and leaves this list as it is.
     */
    private final List<ContentValues> rows = new ArrayList<>();

    /** Puts a media provider on the "media" authority and returns it. */
    static void install() {
        Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);
    }

    /** Writes a small PNG under Pictures and inserts its row, as the camera would. */
    static String add(Context context, String name, long dateAdded) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result of mkdirs is ignored, because it is also false when the directory already
        // exists.
        dir.mkdirs();
        File file = new File(dir, name);
        // An 8 by 8 blue bitmap is enough to give the gallery a decodable image file.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        // The insert goes through the resolver, so it reaches whichever provider install
        // registered.
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> sorted = new ArrayList<>(rows);
        // Sorted by DATE_ADDED in descending order, so rows added at 1000, 2000 and 3000 come back
        // as 3000, 2000, 1000; selection and sortOrder are not used, and every row needs
        // DATE_ADDED, which add always sets.
        sorted.sort((a, b) -> Long.compare(b.getAsLong(MediaStore.Images.Media.DATE_ADDED), a.getAsLong(MediaStore.Images.Media.DATE_ADDED)));
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : sorted) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // A column the row does not hold is filled with null.
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The values are copied, so later changes the caller makes do not reach the stored row.
        rows.add(new ContentValues(values));
        // The returned uri ends in the new row count, so the first insert gives 1.
        return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
