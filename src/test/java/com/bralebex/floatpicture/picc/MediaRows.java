/*
 * A test content provider registered under the "media" authority that answers image queries from a
 * static list of paths, with each row's id being its 1-based position. query returns every row
 * when the Uri's last segment is "media", as it is for the external images Uri, or only the row
 * whose id matches. The DATA column gets the full path and every other requested column gets the
 * name of the file's parent folder. The state is static and shared across tests, so serve clears
 * it; insert, delete and update change nothing.
 */
package com.bralebex.floatpicture.picc;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store is the host's part: this provider serves the image rows a test adds,
 * oldest first, under the "media" authority.
 */
public class MediaRows extends ContentProvider {

    /**
     * The list index plus one is the row id, so a path added twice gets two ids.
     */
    static final List<String> paths = new ArrayList<>();
    /**
     * When true, query returns null instead of a cursor.
     */
    static boolean unavailable;

    /** Serves an empty, working media store. */
    static void serve() {
        paths.clear();
        unavailable = false;
        // Registers a new provider instance for the authority on every call.
        Robolectric.setupContentProvider(MediaRows.class, "media");
    }

    static Uri add(String path) {
        paths.add(path);
        // For example, the third path added gets the external images Uri with id 3 appended.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (unavailable) {
            return null;
        }
        // Columns come in the order the caller asked for; selection, args and sortOrder are
        // ignored, so rows stay in insertion order, oldest first.
        MatrixCursor cursor = new MatrixCursor(projection);
        String last = uri.getLastPathSegment();
        for (int i = 0; i < paths.size(); i++) {
            if (last.equals("media") || last.equals(String.valueOf(i + 1))) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String path = paths.get(i);
                    // For "/tmp/x/Beta/2.png", the last slash precedes "2.png" and the one before
                    // it precedes "Beta", so every non-DATA column holds "Beta".
                    row[c] = projection[c].equals(MediaStore.Images.Media.DATA) ? path
                            : path.substring(path.lastIndexOf('/', path.lastIndexOf('/') - 1) + 1, path.lastIndexOf('/'));
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
