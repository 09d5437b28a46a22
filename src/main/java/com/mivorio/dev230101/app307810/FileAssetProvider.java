/*
 * Serves files from the app's assets through content URIs, treating the URI path (without its
 * leading slash) as the asset name. The query method returns a one-row cursor with the display
 * name, the size when it can be read, a fixed JPEG MIME type and a data column. The two open
 * methods hand back an AssetFileDescriptor from the AssetManager that onCreate sets up. Lookup
 * failures become FileNotFoundException with a localized message.
 */
package com.mivorio.dev230101.app307810;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.Nullable;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Assigned in onCreate, which the platform runs before query or any open call reaches this
     * provider.
     */
    private AssetManager assets;
    @Override
    public boolean onCreate() {
        Context context = getContext();
        assets = context.getAssets();
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        long size = 0;
        // Strips the leading slash, so a URI path /img/a.jpg becomes the asset name img/a.jpg.
        String filePath = uri.getPath().substring(1);
        if (filePath != null) {
            try {
                // openFd throws for a missing asset or one stored compressed; either way size
                // stays 0 and the SIZE column is left out below.
                AssetFileDescriptor afd = assets.openFd(filePath);
                if (afd != null) {
                    size = afd.getLength();
                    try {
                        // Only the length is needed, so the descriptor is closed straight away and
                        // a failure to close is ignored.
                        afd.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (IOException ignored) {
            }
        }
        // The size column is left out when the asset's length is unknown
        String[] newProjection;
        if (size == 0) {
            newProjection = new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        } else {
            newProjection = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        }
        MatrixCursor cursor = new MatrixCursor(newProjection);
        if (size == 0) {
            // Values must follow newProjection's order: the last path segment fills both the
            // display name and the data column.
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            cursor.addRow(new Object[]{uri.getLastPathSegment(), size, "image/jpeg", uri.getLastPathSegment()});
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        // Every URI reports image/jpeg, whatever the asset actually holds.
        return "image/jpeg";
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // unused
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // unused
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // unused
        return 0;
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Same slash stripping as query; IOException is rethrown as FileNotFoundException, the
        // only checked exception this method declares.
        String filePath = uri.getPath().substring(1);
        if (filePath == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            return assets.openFd(filePath);
        } catch (IOException ex) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // mimeTypeFilter and opts are not consulted, so the lookup matches openAssetFile.
        String filePath = uri.getPath().substring(1);
        if (filePath == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            return assets.openFd(filePath);
        } catch (IOException ex) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    private static String buildErrorMessage(Uri uri) {
        final MivorioApplication app = MivorioApplication.getInstance();
        // The URI is passed as the format argument of the unable_to_open_file string resource.
        return app.getString(R.string.unable_to_open_file, uri);
    }
}
