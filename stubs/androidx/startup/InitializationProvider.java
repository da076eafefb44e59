/*
 * Stand-in for androidx.startup's provider: created with the application, it runs the
 * Initializers its manifest meta-data names.
 */
package androidx.startup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class InitializationProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        try {
            AppInitializer.getInstance(getContext()).discoverAndInitialize(getClass());
        } catch (Exception e) {
            throw new StartupException(e);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        throw new IllegalStateException("Not allowed.");
    }

    @Override
    public String getType(Uri uri) { throw new IllegalStateException("Not allowed."); }

    @Override
    public Uri insert(Uri uri, ContentValues values) { throw new IllegalStateException("Not allowed."); }

    @Override
    public int delete(Uri uri, String selection, String[] args) { throw new IllegalStateException("Not allowed."); }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new IllegalStateException("Not allowed.");
    }
}
