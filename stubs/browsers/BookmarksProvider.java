// Stand-in for the bookmark providers of the browsers that this app reads and writes: Tunny
// ("tunnybrowser": bookmarks and folders), Dolphin and the system browser ("browser": bookmarks).
// Each registered instance keeps its own rows in an in-memory SQLite database.
package browsers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class BookmarksProvider extends ContentProvider {

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT,"
                        + " title TEXT, created INTEGER, date INTEGER, visits INTEGER DEFAULT 0,"
                        + " bookmark INTEGER DEFAULT 0, folder INTEGER DEFAULT 0, _order INTEGER,"
                        + " label TEXT, uploaded INTEGER DEFAULT 0, favicon BLOB)");
                db.execSQL("CREATE TABLE folders (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                        + " parent INTEGER DEFAULT 0, created INTEGER, date INTEGER)");
                // Folder ids 1 and 2 are the browser's own bookmarks bar and other bookmarks.
                db.execSQL("INSERT INTO sqlite_sequence (name, seq) VALUES (?, ?)", new Object[] {"folders", 2});
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Only the first path segment is read: an id appended to the uri is ignored, unlike in the
     * system browser's provider, where it limits the call to that row.
     */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes here notify no observers of the uri, unlike the system browser's provider.
        return ContentUris.withAppendedId(uri, mHelper.getWritableDatabase().insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
