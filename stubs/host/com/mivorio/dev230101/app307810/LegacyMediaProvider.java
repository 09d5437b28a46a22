// STAND-IN (see README.md, "Stand-ins"): not the real thing, a plain replacement that lets the app run here.
package com.mivorio.dev230101.app307810;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * STAND-IN for the device's media provider as devices before Android 10 have it: image rows are
 * found and inserted by their _data path, which Robolectric's own media provider refuses. The start
 * and the tests register it at authority media. Test class path only.
 */
public class LegacyMediaProvider extends ContentProvider {
    private SQLiteDatabase database;

    /** Puts a new, empty media provider at authority media, in place of Robolectric's. */
    public static void register() {
        Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is ignored, so every query searches all image rows, unlike the device's
        // provider, which limits a query to the rows its uri names.
        return database.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, database.insert("images", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing here, unlike the device's provider.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
