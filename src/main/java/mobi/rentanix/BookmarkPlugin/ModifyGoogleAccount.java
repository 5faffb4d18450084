/*
 * Lets the user sign in to the bookmark account held by GoogleBookmarkManager and then sync
 * bookmarks with one locally installed browser. The browser is chosen by one of three buttons, and
 * only browsers whose content provider resolves get a button. A button click stores a mode and a
 * provider URI, then starts a worker thread. The worker first writes the account's bookmarks into
 * that browser (update), then queries the browser's bookmark rows and uploads them (upload).
 * Static flags guarded by sSyncObject let only one download and one upload run at a time across
 * all instances. Every UI change made from a worker is posted back to the main thread through a
 * view.
 */
package mobi.rentanix.BookmarkPlugin;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import mobi.rentanix.BookmarkPlugin.util.SecurityUtil;
import mobi.rentanix.bookmarks.BookmarkData;
import mobi.rentanix.googlebookmarks.GoogleBookmarkManager;
import mobi.rentanix.googlebookmarks.ThemeManager;

public class ModifyGoogleAccount extends Activity {

	Button mBtnCancel;
	
	Button mBtnOk;
	
	EditText mTxtEmail;
	
	EditText mTxtPassword;
	
	TextView mTxtStatus;
	
	ProgressBar mPgBar;
	
	
	/**
	 * Holds the account name and does login, download and upload. It is set in onCreate before
	 * updateViews, which reads the user name from it.
	 */
	GoogleBookmarkManager mManager;
	
	/**
	 * Reassigned on every onCreate, so it holds the instance obtained by the most recently created
	 * screen.
	 */
	public static ThemeManager sThemeManager;
	
	private static final int LOGIN_DIALOG = 0;
	
	/**
	 * Certificate fingerprint that isPaid passes to SecurityUtil.checkApkSignature; a license
	 * package counts only if its signature matches this value.
	 */
	private static final String SIG = "B7:3B:C7:B7:B1:EA:31:D1:2D:EB:46:7F:B4:1E:CA:84";
	
	private static final String WHERE_CLAUSE = "url = ? AND bookmark = ?";
	
	private static final String[] SELECTION_ARGS = new String[2];

	/**
	 * isPaid accepts any installed package whose name starts with this prefix, so suffixed package
	 * names also qualify.
	 */
	public static final String LICENSE_PACKAGENAME_PREFIX = "browser.dolphin.firefox.opera.chrome.fennec.license";
	
	/**
	 * Caches the isPaid result for the whole process; it is meaningful only once sIsChecked is
	 * true.
	 */
	private static boolean sIsPaid;

	/**
	 * Set after the first isPaid scan, even when that scan threw, so the package list is scanned
	 * at most once per process.
	 */
	private static boolean sIsChecked;
	
	/**
	 * Together with sIsDownloading, read and written only inside sSyncObject blocks; true while
	 * upload (or update) is running, so a second sync skips that step instead of running it twice.
	 */
	public static boolean sIsUploading;

	public static boolean sIsDownloading;
	
	/**
	 * Columns requested from the system bookmarks provider in upload and handed to uploadBookmarks
	 * along with the cursor.
	 */
	public static final String[] SYSTEM_HISTORY_PROJECTION = new String[] { "_id", // 0
        "url", // 1
        "created", // 2
        "title", // 3
        "bookmark", // 4
        "visits", // 5
	};
	
	/**
	 * Column names for folder rows; BaseColumns adds _ID and _COUNT.
	 */
	public static class FolderColumns implements BaseColumns {
		public static final String  TITLE = "title";
		public static final String  DATE = "date";
	    public static final String  PARENT = "parent";
	    public static final String  CREATED = "created";
	}
	
	/**
	 * Same columns as SYSTEM_HISTORY_PROJECTION plus "label", used for the TUCUXI provider query
	 * in upload.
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
		"_id",
        "title",
        "parent",
        "label",
        "url"
	};

	private static final String[] PROJECTION = new String[] {
        "_id", // 0
        "url", // 1
        "bookmark", // 2
        "created", // 3
        "title", // 4
        "visits", // 5
    }; 
	//TUNNY URI
	public static final Uri TUNNY_BOOKMARKS_URI =
	        Uri.parse("content://tunnybrowser/bookmarks");
	// tucuxi URI
	public static final Uri TUCUXI_BOOKMARKS_URI =
	        Uri.parse("content://com.rentanix.android.DolphinBrowser.Browser/bookmarks");
	// System Uri
	public static final Uri SYSTEM_BOOKMARKS_URI =
			android.provider.Browser.BOOKMARKS_URI;
	/**
	 * Provider authorities that initViews resolves through PackageManager; a null result hides the
	 * matching sync button.
	 */
	public static final String TUNNY_BROWSER_PROVIDER_NAME = "tunnybrowser";
	public static final String TUCUXI_BROWSER_PROVIDER_NAME = "com.rentanix.android.DolphinBrowser.Browser";
	public static final String SYSTEM_BROWSER_PROVIDER_NAME = "browser";
	private Button btn_Tunny_sync;
	private Button btn_Tucuxi_sync;
	private Button btn_System_sync;
	ProgressBar mpgBar_sync;
	/**
	 * Lock object for the sIsDownloading and sIsUploading check-and-set steps, so two workers
	 * cannot both see false and both start.
	 */
	static Object sSyncObject = new Object();
	private static final int MODE_TUNNY_SYNC = 0;
	private static final int MODE_TUCUXI_SYNC = 1;
	private static final int MODE_SYSTEM_SYNC = 2;
	/**
	 * Written on the main thread by a button click and read once by the worker it starts. It
	 * selects the provider in both saveBookmark and upload.
	 */
	private int mModeSync;
	private Uri mSyncURI;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.login_your_google_account);
        sThemeManager = ThemeManager.getInstance(this);
        sThemeManager.setContentView(this, R.layout.modify_google_account);
        mTxtEmail = (EditText) findViewById(R.id.account_email);
        mTxtPassword = (EditText) findViewById(R.id.account_password);
        mTxtStatus = (TextView) findViewById(R.id.txtStatus);
        mPgBar = (ProgressBar) findViewById(R.id.pgBar);
        mpgBar_sync = (ProgressBar) findViewById(R.id.pgBar_sync);
        //Google sync
        mManager = GoogleBookmarkManager.getInstance(this);
        String userProfile = mManager.getUserName();
        mTxtEmail.setText(userProfile);
        // The listener reads mBtnOk only when a key arrives, which is after onCreate has assigned
        // it below. Enter on key-up runs the same path as tapping OK, and returning true consumes
        // the event so no newline or second action follows.
        mTxtPassword.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-up event on the "enter" button
                if ((keyCode == KeyEvent.KEYCODE_ENTER) 
                		&& (event.getAction() == KeyEvent.ACTION_UP)) {
                  mBtnOk.performClick();
                  return true;
                }
                return false;
            }
        });
        mBtnCancel = (Button) findViewById(R.id.btnCancel);
        mBtnOk = (Button) findViewById(R.id.btnOK);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Cancel reports RESULT_CANCELED to the calling activity and closes the screen.
				ModifyGoogleAccount.this.setResult(RESULT_CANCELED);
				finish();
			}
		});
        
        mBtnOk.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				login();
			}
		});
        // Must run after mManager is set. isPaid fills the static license cache; initViews then
        // wires the sync buttons.
        updateViews();
        isPaid(this);
        initViews();
    }
	

	
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * Chooses which panel is visible from whether a user name is stored. With a name, only the
	 * sync panel shows, and the status line shows download text in preference to upload text when
	 * both GoogleBKSync flags are set. Without a name (null or empty), only the login panel shows.
	 */
	void updateViews() {
		String user = mManager.getUserName();
		if (!TextUtils.isEmpty(user)) {
			findViewById(R.id.account_panel).setVisibility(View.GONE);
			findViewById(R.id.sync_panel).setVisibility(View.GONE);
			findViewById(R.id.bk_sync_panel).setVisibility(View.VISIBLE);
			if (GoogleBKSync.sIsDownloading)  {
				mTxtStatus.setText(R.string.download_bookmark);
				mTxtStatus.setVisibility(View.VISIBLE);
				mPgBar.setVisibility(View.VISIBLE);
			} else if (GoogleBKSync.sIsUploading) {
				mTxtStatus.setText(R.string.upload_bookmark);
				mTxtStatus.setVisibility(View.VISIBLE);
				mPgBar.setVisibility(View.VISIBLE);
			} else {
				mTxtStatus.setVisibility(View.GONE);
				mPgBar.setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.account_panel).setVisibility(View.VISIBLE);
			findViewById(R.id.sync_panel).setVisibility(View.GONE);
			findViewById(R.id.bk_sync_panel).setVisibility(View.GONE);
			mTxtStatus.setVisibility(View.GONE);
			mPgBar.setVisibility(View.GONE);
		}
	}

	/**
	 * showDialog calls this once per id and then reuses the dialog it returned, so LOGIN_DIALOG is
	 * built a single time per activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
		case LOGIN_DIALOG:
			ProgressDialog proDialog = new ProgressDialog(this);
			proDialog.setMessage(this.getString(R.string.waiting_for_sign_in));
			d = proDialog;
			break;
		default:
			d = super.onCreateDialog(id);
			break;
		}
		return d;
		
	}

	/**
	 * Shows the waiting dialog, then signs in on a new thread so that the network call stays off
	 * the main thread. Success or failure is reported by posting to mBtnOk, which runs the
	 * Runnable on the main thread. On success, the login panel is swapped for the sync panel.
	 */
	private void login() {
		showDialog(LOGIN_DIALOG);
		new Thread(new Runnable() {
			
			public void run() {
				String name = mTxtEmail.getText().toString();
				String pwd = mTxtPassword.getText().toString();
				boolean ret = mManager.login(name, pwd);
				if (ret) {
					mBtnOk.post(new Runnable() {
						
						public void run() {
							Toast.makeText(ModifyGoogleAccount.this, 
									R.string.login_success, Toast.LENGTH_LONG).show();
							findViewById(R.id.account_panel).setVisibility(View.GONE);
							findViewById(R.id.bk_sync_panel).setVisibility(View.VISIBLE);
						}
					});
				} else {
					// A failed login sets RESULT_CANCELED but keeps the screen open so the user
					// can retry.
					ModifyGoogleAccount.this.setResult(RESULT_CANCELED);
					mBtnOk.post(new Runnable() {
						
						public void run() {
							Toast.makeText(ModifyGoogleAccount.this, 
									R.string.login_failed, Toast.LENGTH_LONG).show();
						}
					});
				}
				try {
					dismissDialog(LOGIN_DIALOG);
				} catch (IllegalArgumentException e) {
					// A screen destroyed meanwhile has dismissed the dialog and no longer manages it.
				}
			}
		}).start();
	}
	
	
	

   // Looks for an installed license package signed with the expected key.
   public boolean isPaid(Context c) {
        // Each installed package is checked by name prefix first and signature second, and the
        // loop stops at the first match. An exception at any point leaves sIsPaid false.
        if (!sIsChecked) {
            try {
                PackageManager pm = this.getPackageManager();
                List<PackageInfo> list = pm.getInstalledPackages(0);
                int len = list.size();
                for (int i = 0; i < len; i++) {
                    PackageInfo info = list.get(i);
                    String pkgName = info.packageName;
                    if (pkgName.startsWith(LICENSE_PACKAGENAME_PREFIX)
                            && SecurityUtil.checkApkSignature(c, pkgName, SIG)) {
                        sIsPaid = true;
                        break;
                    }
                }
            } catch (Exception e) {
                // ignore any error
            }
            sIsChecked = true;
        }
        // Later calls, including ones from other instances, return the cached value without using
        // c.
        return sIsPaid;
    }
 
    /**
     * Each button is hidden independently. With none of the three providers installed, no sync
     * button is visible.
     */
    private void initViews() { 
    	btn_Tunny_sync = (Button) findViewById(R.id.sync_button_tunny);
    	btn_Tucuxi_sync = (Button) findViewById(R.id.sync_button_tucuxi);
    	btn_System_sync = (Button) findViewById(R.id.sync_button_system);
    	
    	btn_Tunny_sync.setOnClickListener(btn_Tunny_sync_onClick);
        btn_Tucuxi_sync.setOnClickListener(btn_Tucuxi_sync_onClick);
        btn_System_sync.setOnClickListener(btn_System_sync_onClick);

        ProviderInfo tunny = this.getPackageManager().resolveContentProvider(
                TUNNY_BROWSER_PROVIDER_NAME, 0);
        if (null == tunny) {
        	btn_Tunny_sync.setVisibility(View.GONE);
        }
        
       ProviderInfo tucuxi = this.getPackageManager().resolveContentProvider(
                TUCUXI_BROWSER_PROVIDER_NAME, 0);
        if (null == tucuxi) {
        	btn_Tucuxi_sync.setVisibility(View.GONE);
        }
        
       ProviderInfo system = this.getPackageManager().resolveContentProvider(
               SYSTEM_BROWSER_PROVIDER_NAME, 0);
        if (null == system) {
        	btn_System_sync.setVisibility(View.GONE);
        }
    }
    
    View.OnClickListener btn_Tunny_sync_onClick = new View.OnClickListener() {

        public void onClick(final View v) {
        	// The worker reads mModeSync and mSyncURI once when it starts, so both are set before
        	// the thread starts.
        	mModeSync = MODE_TUNNY_SYNC;
        	mSyncURI = TUNNY_BOOKMARKS_URI;
        	new Thread(mSyncRunnable).start();
        }
    	
    };
    
    View.OnClickListener btn_Tucuxi_sync_onClick = new View.OnClickListener() {

        public void onClick(final View v) {
        	// Both fields are set before the thread starts, as for the TUNNY button.
        	mModeSync = MODE_TUCUXI_SYNC;
        	mSyncURI = TUCUXI_BOOKMARKS_URI;
        	new Thread(mSyncRunnable).start();
        }
    };
    
    
    View.OnClickListener btn_System_sync_onClick = new View.OnClickListener() {
    	
        public void onClick(final View v) {
        	mModeSync = MODE_SYSTEM_SYNC;
        	mSyncURI = SYSTEM_BOOKMARKS_URI;
        	new Thread(mSyncRunnable).start();
        }
    };
    
    /**
     * Opens the GoogleBKSync screen.
     */
    private void sync() {
    	Intent syncIntent =new Intent(this,GoogleBKSync.class);
    	startActivity(syncIntent);
    }
    
    
    /**
     * Runs on its own thread. It shows the progress bar through a post, then downloads into the
     * chosen browser and finally uploads from it, in that order.
     */
    Runnable mSyncRunnable = new Runnable() {

        public void run() {
            btn_Tunny_sync.post(new Runnable() {

                public void run() {
                	mpgBar_sync.setVisibility(View.VISIBLE);
                }

            });
            // Gives this new thread a Looper, which code that creates a Handler on the calling
            // thread needs. Each click starts a fresh thread, so prepare is called only once per
            // thread.
            Looper.prepare();
            // A later button changes the fields: this sync keeps the browser it was started for.
            int mode = mModeSync;
            Uri uri = mSyncURI;
            update(mode);
            upload(mode, uri);
        }
    };
	
    /**
     * Returns at once if another download is running. Otherwise it writes every bookmark from the
     * account into the browser selected by mode. A null or empty list writes nothing and only
     * clears the flag.
     */
    private void update(int mode) {
        synchronized (sSyncObject) {
            if (sIsDownloading) {
                return;
            } else {
                sIsDownloading = true;
            }
        }
        
        List<BookmarkData> bookmarks = mManager.getBookmarks();
        if  (bookmarks != null && bookmarks.size() > 0) {
            for (BookmarkData bookmark : bookmarks) {
                saveBookmark(this, bookmark, mode);
            }
        }

        synchronized (sSyncObject) {
            sIsDownloading = false;
        }
    }
    
    /**
     * Returns at once if another upload is running. The query keeps rows with bookmark == 1,
     * ordered by date and then visits, both newest or highest first. The cursor is closed in
     * finally even if uploadBookmarks throws. Any exception from the query or the upload is caught
     * and shown as a failure toast. The flag is cleared after either outcome.
     */
    private void upload(int mode, Uri uri) {
        synchronized (sSyncObject) {
            if (sIsUploading) {
                return;
            } else {
                sIsUploading = true;
            }
        }
        try {
        	ContentResolver cr = getContentResolver();
        	Cursor result = null;
        	switch (mode) {
        	case MODE_TUNNY_SYNC:
        		result = cr.query(rentanix.provider.Browser.TUNNY_BOOKMARKS_URI,
                		rentanix.provider.Browser.HISTORY_PROJECTION,
                		"bookmark == 1", null, "date DESC,visits DESC");
        		break;
        	case MODE_TUCUXI_SYNC:
        		result = cr.query(TUCUXI_BOOKMARKS_URI,
                        DOLPHIN_HISTORY_PROJECTION,
                        "bookmark == 1", null, "date DESC,visits DESC");
        		break;
        	case MODE_SYSTEM_SYNC:
        		result = cr.query(SYSTEM_BOOKMARKS_URI,
                		SYSTEM_HISTORY_PROJECTION,
                        "bookmark == 1", null, "date DESC,visits DESC");
        		break;
             // Only the three MODE_ constants are ever stored in mModeSync. Any other value leaves
             // result null, so nothing is uploaded.
             default:
        		break;
        	}
            if (result != null) {
            	// uri is passed with the cursor. It must match the provider picked by mode, which is
            	// why both are set together by each button.
            	try {
            		mManager.uploadBookmarks(result, uri);
            	} finally {
            		result.close();
            	}
            }
            // The progress bar and the toast are touched on the main thread through a post to a
            // view.
            btn_System_sync.post(new Runnable() {

                public void run() {
                	mpgBar_sync.setVisibility(View.GONE);
                	Toast.makeText(ModifyGoogleAccount.this,
                			"Sync successfully.", Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception ex) {
            btn_System_sync.post(new Runnable() {

                public void run() {
                	mpgBar_sync.setVisibility(View.GONE);
                	Toast.makeText(ModifyGoogleAccount.this,
                			"Sync unsuccessful.", Toast.LENGTH_LONG).show();
                }
            });
        }
        synchronized (sSyncObject) {
            sIsUploading = false;
        }
    }
    
	/**
	 * A mode outside the three constants writes nothing. The insert itself is done by the
	 * GoogleBookmarkManager method for that browser.
	 */
	public boolean saveBookmark(Context context, BookmarkData bookmark ,int mode) {
        boolean success = false;
        ContentResolver cr = context.getContentResolver();
         
        // The target browser comes from mode; each branch hands the row to the matching
        // GoogleBookmarkManager method.
        switch (mode) {
        case MODE_TUNNY_SYNC:
        	GoogleBookmarkManager.addBookmarkToTunnyBrowser(cr, bookmark);
        	break;
        case MODE_TUCUXI_SYNC:
        	GoogleBookmarkManager.addBookmarkToDolphinBrowser(cr, bookmark);
        	break;
        case MODE_SYSTEM_SYNC:
        	GoogleBookmarkManager.addBookmarkToSystemBrowser(cr, bookmark);
        	break;
        default:
        	break;
        }
        return success;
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
        // Choosing the account item brings the login panel back and calls setIsLogin(false) on the
        // manager.
        case R.id.menu_readlater_account:
              findViewById(R.id.account_panel).setVisibility(View.VISIBLE);
              findViewById(R.id.sync_panel).setVisibility(View.GONE);
              findViewById(R.id.bk_sync_panel).setVisibility(View.GONE);
              mManager.setIsLogin(false);
              break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    // Repairs a malformed separator after an "http:" or "https:" scheme.
    public static String fixUrl(String inUrl) {
        if (inUrl.startsWith("http://") || inUrl.startsWith("https://")) return inUrl;

        // Handle both.
        if (inUrl.startsWith("http:") || inUrl.startsWith("https:")) {
            if (inUrl.startsWith("http:/") || inUrl.startsWith("https:/")) {
                // replaceFirst takes a regex, but "/" and ":" have no special meaning there, so
                // each replacement is literal.
                inUrl = inUrl.replaceFirst("/", "//");
            } else {
                inUrl = inUrl.replaceFirst(":", "://");
            }
        }
        return inUrl;
    }
}
