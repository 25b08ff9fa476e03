// Stand-in for Android's media provider (MediaStore), which Robolectric does not have:
// a ContentProvider for authority "media" that keeps the videos in an in-memory SQLite
// table and answers the video URI (content://media/external/video/media) and the files URI
// (content://media/external/file). Deleting rows also
// deletes their files (the _data paths), as Android's provider does.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final String TABLE = "video";
    private static final int ALL = 1;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the two collection URIs are matched, so item URIs with an id appended get null or 0
        // here, while Android's provider serves them. Both URIs also read and write the same video
        // table.
        MATCHER.addURI(AUTHORITY, "external/video/media", ALL);
        MATCHER.addURI(AUTHORITY, "external/file", ALL);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The null database name makes the table in-memory, so rows last only as long as this
        // provider, unlike Android's persistent media database.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "_display_name TEXT, "
                        + "_data TEXT, "
                        + "duration INTEGER, "
                        + "date_added INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return null;
        }
        Cursor cursor = helper.getReadableDatabase()
                .query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != ALL) {
            return null;
        }
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return 0;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        List<String> paths = new ArrayList<>();
        try (Cursor cursor = db.query(TABLE, new String[] {"_data"}, selection, selectionArgs,
                null, null, null)) {
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    paths.add(cursor.getString(0));
                }
            }
        }
        int count = db.delete(TABLE, selection, selectionArgs);
        for (String path : paths) {
            new File(path).delete();
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return MATCHER.match(uri) == UriMatcher.NO_MATCH ? null : "video/*";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always returns 0 and changes no row, unlike Android's provider, which applies the
        // values.
        return 0;
    }
}
