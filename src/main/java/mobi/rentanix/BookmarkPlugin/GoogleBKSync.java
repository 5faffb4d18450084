/*
 * Shows three sync buttons, one per browser bookmark provider, and enables each only when its
 * content provider authority resolves on the device. A click stores the mode and target URI in
 * fields, then starts a worker thread that first fetches bookmarks from mGoogleBookmarkManager and
 * writes each into the chosen browser through saveBookmark. The same thread then queries that
 * browser for bookmarked rows with uploaded==0 and passes the cursor to uploadBookmarks. The
 * static flags sIsDownloading and sIsUploading, checked and set under sSyncObject, let at most one
 * download and one upload run at a time across all instances in the process. The outcome is shown
 * as a Toast posted back to the UI thread.
 */
package mobi.rentanix.BookmarkPlugin;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.Browser;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.List;

import mobi.rentanix.bookmarks.BookmarkData;
import mobi.rentanix.googlebookmarks.GoogleBookmarkManager;

public class GoogleBKSync extends Activity
{

    /**
     * Authority passed to resolveContentProvider in initViews; a null result there disables the
     * matching button.
     */
    public static final String SYSTEM_BROWSER_PROVIDER_NAME = "browser";

    public static final String TUCUXI_BROWSER_PROVIDER_NAME = "com.rentanix.android.DolphinBrowser.Browser";

    public static final String TUNNY_BROWSER_PROVIDER_NAME = "tunnybrowser";
    
    public static final String[] SYSTEM_HISTORY_PROJECTION = new String[] {
        "_id",
        "url",
        "created",
        "title",
        "bookmark",
        "visits",
    };

    /**
     * Same columns as SYSTEM_HISTORY_PROJECTION plus "label", used for the Tucuxi query in upload.
     */
    public static final String[] DOLPHIN_HISTORY_PROJECTION = new String[] {
        "_id",
        "url",
        "created",
        "title",
        "bookmark",
        "visits",
        "label"
    };
    
    public static final String[] FOLDER_PROJECTION = new String[] {
        GoogleBKSync.FolderColumns._ID,
        GoogleBKSync.FolderColumns.TITLE,
        GoogleBKSync.FolderColumns.PARENT,
        "label",
        "url"
    };

    public static final Uri TUNNY_BOOKMARKS_URI = Uri.parse("content://" + TUNNY_BROWSER_PROVIDER_NAME
            + "/bookmarks");

    public static final Uri TUCUXI_BOOKMARKS_URI = Uri.parse("content://"
            + TUCUXI_BROWSER_PROVIDER_NAME + "/bookmarks");

    public static final Uri SYSTEM_BOOKMARKS_URI = Browser.BOOKMARKS_URI;

    /**
     * The three mode values are the case labels in both upload and saveBookmark, so a new browser
     * needs a case in each switch.
     */
    private static final int MODE_TUNNY_SYNC = 0;

    private static final int MODE_TUCUXI_SYNC = 1;

    private static final int MODE_SYSTEM_SYNC = 2;

    private static final String WHERE_CLAUSE = "url = ? AND bookmark = ?";

    private static final String[] SELECTION_ARGS = new String[2];

    private static final String[] PROJECTION = new String[] {
            "_id",
            "url",
            "bookmark",
            "created",
            "title",
            "visits",};

    /**
     * Lock for checking and setting the two static flags below, so each check-and-set happens as
     * one step in every instance.
     */
    static Object sSyncObject = new Object();

    /**
     * Set and cleared only inside synchronized (sSyncObject) blocks in update and upload.
     */
    public static boolean sIsDownloading = false;

    public static boolean sIsUploading = false;

    /**
     * Written on the UI thread by the click listeners and copied once by mSyncRunnable when its
     * thread starts.
     */
    private int mModeSync;

    private Uri mSyncURI;

    GoogleBookmarkManager mGoogleBookmarkManager;

    private Button btn_Tunny_sync, btn_Tucuxi_sync, btn_System_sync;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_new_google_bk_sync);
        // The manager is taken from getInstance with this activity as context and is used by both
        // update and upload.
        mGoogleBookmarkManager = GoogleBookmarkManager.getInstance(this);
        initViews();
    }

    private void initViews()
    {
        btn_Tunny_sync = (Button)findViewById(R.id.sync_button_tunny);
        btn_Tucuxi_sync = (Button)findViewById(R.id.sync_button_tucuxi);
        btn_System_sync = (Button)findViewById(R.id.sync_button_system);
        btn_Tunny_sync.setOnClickListener(btn_Tunny_sync_onClick);
        btn_Tucuxi_sync.setOnClickListener(btn_Tucuxi_sync_onClick);
        btn_System_sync.setOnClickListener(btn_System_sync_onClick);

        // Buttons for browsers that are not installed are disabled
        ProviderInfo infoTunny = getPackageManager().resolveContentProvider(TUNNY_BROWSER_PROVIDER_NAME, 0);
        // A null ProviderInfo means no provider with that authority is installed, so the disabled
        // button's listener can never start a sync for it.
        if (infoTunny == null){
        	btn_Tunny_sync.setEnabled(false);
        }

        ProviderInfo infoTucuxi = getPackageManager().resolveContentProvider(TUCUXI_BROWSER_PROVIDER_NAME, 0);
        if (infoTucuxi == null){
        	btn_Tucuxi_sync.setEnabled(false);
        }
        
        ProviderInfo infoSystem = getPackageManager().resolveContentProvider(SYSTEM_BROWSER_PROVIDER_NAME, 0);
        if (infoSystem == null){
        	btn_System_sync.setEnabled(false);
        }

}

    @Override 
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.loginmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        	// Opens the account screen and finishes this activity, so Back does not return to it.
        	case R.id.menu_readlater_account:{
        		Intent accountIntent = new Intent(this, ModifyGoogleAccount.class);
        		startActivity(accountIntent);
        		this.finish();
        		break;
        	}
        }
        return super.onOptionsItemSelected(item);
}

    View.OnClickListener btn_Tunny_sync_onClick = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            // Both fields are set on the UI thread before the thread starts, because the worker
            // reads them once when it starts.
            mModeSync = MODE_TUNNY_SYNC;
            mSyncURI = TUNNY_BOOKMARKS_URI;
            (new Thread(mSyncRunnable)).start();
        }
    };

    View.OnClickListener btn_Tucuxi_sync_onClick = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            mModeSync = MODE_TUCUXI_SYNC;
            mSyncURI = TUCUXI_BOOKMARKS_URI;
            (new Thread(mSyncRunnable)).start();
        }
    };

    View.OnClickListener btn_System_sync_onClick = new View.OnClickListener()
    {

        public void onClick(View v)
        {
            mModeSync = MODE_SYSTEM_SYNC;
            mSyncURI = SYSTEM_BOOKMARKS_URI;
            (new Thread(mSyncRunnable)).start();
        }
    };

    Runnable mSyncRunnable = new Runnable()
    {

        public void run()
        {
            // A later button changes the fields: this sync keeps the browser it was started for.
            int mode = mModeSync;
            Uri uri = mSyncURI;
            // Download and upload run one after the other on the same worker thread; if another
            // thread is already downloading, update returns at once and the upload still runs.
            update(mode);
            upload(mode, uri);
        }
    };

    private void update(int mode)
    {
    	
        synchronized (sSyncObject)
        {
            // Another sync is downloading: return without touching the flag, because that thread
            // owns it and clears it.
            if (sIsDownloading)
                return;
            sIsDownloading = true;
        }
    	List<BookmarkData> list = mGoogleBookmarkManager.getBookmarks();
    	// A null or empty list skips the loop, so nothing is written to the browser.
    	if (list != null && list.size()>0){
    		for(BookmarkData bookmark : list){
    			saveBookmark(this, bookmark, mode);
    		}
    	}

        synchronized (sSyncObject)
        {
            // Cleared so the next sync, from any instance, can download again.
            sIsDownloading = false;
        }
    }

    private void upload(int mode, Uri uri)
    {
        synchronized (sSyncObject)
        {
            // As in update: if another upload is running, this call returns and shows no Toast.
            if (sIsUploading)
                return;
            sIsUploading = true;
        }
        try
        {
            ContentResolver cr = getContentResolver();

            Cursor bookmarkCursor = null;
            // Each case selects bookmarked rows not yet marked uploaded, newest first by
            // "created".
            switch (mode)
            {
                case MODE_TUNNY_SYNC:
                    // Tunny's URI and projection come from rentanix.provider.Browser rather than from
                    // the constants in this class.
                    bookmarkCursor = cr.query(rentanix.provider.Browser.TUNNY_BOOKMARKS_URI,
                            rentanix.provider.Browser.HISTORY_PROJECTION, "bookmark == 1 AND uploaded==0", null,
                            "created DESC");
                    break;
                case MODE_TUCUXI_SYNC:
                    bookmarkCursor = cr.query(TUCUXI_BOOKMARKS_URI, DOLPHIN_HISTORY_PROJECTION,
                            "bookmark == 1 AND uploaded==0", null, "created DESC");
                    break;
                case MODE_SYSTEM_SYNC:
                    bookmarkCursor = cr.query(SYSTEM_BOOKMARKS_URI, SYSTEM_HISTORY_PROJECTION,
                            "bookmark == 1 AND uploaded==0", null, "created DESC");
                    break;
            }

            // A null cursor skips uploadBookmarks, and the success Toast below is still posted.
            if (bookmarkCursor != null)
            {
                try
                {
                    mGoogleBookmarkManager.uploadBookmarks(bookmarkCursor, uri);
                } finally
                {
                    // The finally block closes the cursor even when uploadBookmarks throws; that
                    // exception then reaches the catch below.
                    bookmarkCursor.close();
                }
            }

            // This runs on the worker thread, so the Toast is posted through a view to the UI
            // thread; the Tunny button is used for posting whatever the mode.
            btn_Tunny_sync.post(new Runnable()
            {

                public void run()
                {
                    Toast.makeText(GoogleBKSync.this, "Sync successfully.", Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception ex)
        {
            // Any exception from the query or the upload ends here and only shows the failure
            // Toast.
            btn_Tunny_sync.post(new Runnable()
            {

                public void run()
                {
                    Toast.makeText(GoogleBKSync.this, "Sync unsuccessful.", Toast.LENGTH_LONG).show();
                }
            });
        }

        synchronized (sSyncObject)
        {
            // Reached on both the success and the failure path.
            sIsUploading = false;
        }

    }

    /**
     * Chooses the target browser from syncMode. The result is never changed, so callers always get
     * false.
     */
    public boolean saveBookmark(Context context, BookmarkData bookmark, int syncMode)
    {
        final ContentResolver cr = context.getContentResolver();
        boolean result = false;

        // A mode that matches no case writes nothing.
        switch (syncMode)
        {
            case MODE_TUNNY_SYNC:
                GoogleBookmarkManager.addBookmarkToTunnyBrowser(cr,
                        bookmark);
                break;

            case MODE_TUCUXI_SYNC:
                GoogleBookmarkManager.addBookmarkToDolphinBrowser(cr,
                        bookmark);

                break;
            case MODE_SYSTEM_SYNC:
                GoogleBookmarkManager.addBookmarkToSystemBrowser(cr,
                        bookmark);
                break;

        }

        return result;
    }

    public static String fixUrl(String url)
    {
        String inUrl = url;
        if (!inUrl.startsWith("http://") && !inUrl.startsWith("https://"))
        {
            // did not start with http:// or https://, check to see if it starts with http:
            // and replace with the correct prefix.
            if (inUrl.startsWith("http:") || inUrl.startsWith("https:"))
            {
                if (inUrl.startsWith("http:/") || inUrl.startsWith("https:/"))
                {
                    inUrl = inUrl.replaceFirst("/", "//");
                } else
                {
                    inUrl = inUrl.replaceFirst(":", "://");
                }
            }
        }
        return inUrl;
    }

    /**
     * Columns of a folder
     * 
     */

    public static class FolderColumns implements BaseColumns
    {
        /**
         * Used with _ID from BaseColumns in FOLDER_PROJECTION.
         */
        public static final String TITLE = "title";

        /**
         * The parent folder
         */
        public static final String PARENT = "parent";

        public static final String DATE = "date";
        public static final String CREATED = "created";
        
    }
}
