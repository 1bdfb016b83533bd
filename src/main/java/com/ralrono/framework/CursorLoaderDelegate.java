package com.ralrono.framework;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.ralrono.Main;
import com.ralrono.R;
import com.ralrono.datasource.VaultEntryFile;
import com.ralrono.util.ErrorHelper;
import com.ralrono.util.FileHelper;

/**
 * Helper for usage of the {@link LoaderManager.LoaderCallbacks} interface.
 */
public class CursorLoaderDelegate implements Constants, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Cleared in onLoaderReset. A load created after a reset would get a null uri.
     */
    protected Uri mContentUri;
    protected Activity mActivity;

    public CursorLoaderDelegate(Activity activity, Uri contentUri) {
        mActivity = activity;
        mContentUri = contentUri;
    }

    /*
     * Creates a loader for the content uri when the content loader id is requested.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Log.d("CursorLoaderDelegate", "onCreateLoader");
        
        Loader<Cursor> loader = null;
        // Only CONTENT_LOADER is handled. Any other id returns a null loader.
        switch (id) {
            case CONTENT_LOADER:
                // Null projection returns all columns. Null sort order uses the provider default.
                loader = new CursorLoader(mActivity, mContentUri,
                        null /*projection*/,
                        null /*selection*/, null /*selectionArgs*/, null /*sortOrder*/);
                break;
        }
        
        Log.d("CursorLoaderDelegate", "loader: " + loader);
        
        return loader;
    }

    /**
     * Called when the provider responds to the load request. Builds the selected file entry
     * from the cursor and passes it on.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor shows an error message and no file is passed on.
        if (cursor == null) {
            Log.e("CursorLoaderDelegate",
                    "no delegate and/or cursor: " + cursor);
            ErrorHelper.show(R.string.webFileSelectedMsg, mActivity);
        } else {
            // Send back the selected file
            VaultEntryFile file =
                    FileHelper.entryFromCursor(cursor, mContentUri, mActivity);
            Log.d("Main", "-file selected: " + file);
            // The built file goes to Main's static fileSelected.
            Main.fileSelected(file);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Log.d("Main", "onLoaderReset");
        mContentUri = null;
    }
}
