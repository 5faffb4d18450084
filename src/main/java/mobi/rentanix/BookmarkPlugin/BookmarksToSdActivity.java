/*
 * Copies browser bookmarks between the content provider of a chosen browser and HTML files in a
 * fixed folder on external storage, in export or import mode picked from an intent extra at
 * launch. The main button opens either a file-name dialog for export or a file-picker dialog for
 * import; the chosen job then runs on a new thread that reads or writes bookmarks through
 * BookmarkManager. The worker and the UI share mThread, mErrorStr and mImportFilePath, and the
 * worker drives the modal waiting dialog through messages to mHandler. Results come back as toasts
 * or error dialogs posted to the main thread through the button's view.
 */
package mobi.rentanix.BookmarkPlugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.broswer.ads.services.CheckUpdateService;
import com.broswer.ads.util.ServicesHelper;
import com.broswer.ads.view.AdsView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import mobi.rentanix.BookmarkPlugin.util.MenuHelper;
import mobi.rentanix.bookmarks.BookmarkManager;
import mobi.rentanix.bookmarks.RootBookmarkFolder;
import rentanix.provider.Browser;

public class BookmarksToSdActivity extends Activity implements View.OnClickListener{

	private static final int MENU_ABOUT = 1;

	/**
	 * Values for mSelectedType; onClick uses them to choose between the export dialog and the
	 * import dialog.
	 */
	private static final int BUTTON_SELECTED_EXPORT = 1;
	private static final int BUTTON_SELECTED_IMPORT = 2;

	private ProgressDialog mProgressDialog;

	/**
	 * Ids passed to showDialog and dismissDialog; onCreateDialog and onPrepareDialog branch on
	 * them, so each one must stay distinct.
	 */
	private static final int EXPORT_DIALOG = 1;
	private static final int IMPORT_DIALOG = 2;
	private static final int WAITING_DIALOG = 3;
	private static final int EXPORT_ERROR_DIALOG = 4;
	private static final int IMPORT_ERROR_DIALOG = 5;

	private EditText mEditFileName;

	private FileAdapter mFileAdapter;
	
	private int mSelectedType = BUTTON_SELECTED_EXPORT;
	
	/**
	 * Stack trace text of the last failed import or export. It is set on the main thread just
	 * before the matching error dialog is shown, and read when the user mails the report.
	 */
	private String mErrorStr = null;
	
	/**
	 * Path of the file last picked for import; the import error dialog attaches it to the mail as
	 * EXTRA_STREAM.
	 */
	private String mImportFilePath = null;
	
	/**
	 * Produces the default export name in onPrepareDialog; the time part uses dots rather than
	 * colons as separators.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
	/**
	 * Folder that export writes into and that the import dialog lists. It is resolved once, when
	 * the class loads, against the external storage root.
	 */
	public static final File SAVE_FOLDER = new File(Environment.getExternalStorageDirectory(),"TunnyBrowser/Bookmarks");

	static final String EXTRA_IMPORT = "import";
	
	RadioGroup mRadioGroup;
	
	RadioButton mRadBtnTunny;
	RadioButton mRadBtnDolphin;
	RadioButton mRadBtnDefault;
	
	Button mBtnExportImport;
	
	TextView mTxtHead;
	
	/**
	 * Worker thread of the job in progress; each worker sets it back to null when it ends, and
	 * MSG_CANCEL interrupts it if it is still alive.
	 */
	private Thread mThread;
	
	/**
	 * Message codes handled by mHandler.
	 */
	static final int MSG_SHOW_DIALOG = 1;
	static final int MSG_HIDE_DIALOG = 2;
	static final int MSG_CANCEL = 3;
	static final int MSG_MESSAGE = 4;
	static final int MSG_HIDE_EXPORT_ERROR_DIALOG = 5;
	
	/**
	 * Created during field initialisation on the main thread, so every message is handled there;
	 * this lets worker threads show and hide the waiting dialog safely.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
				
			switch (msg.what) {
			// Delivered as the waiting dialog's cancel message: stop the worker if it is still
			// running, then hide the dialog through the normal hide path.
			case MSG_CANCEL:
				if(mThread != null && mThread.isAlive()){
					try {
						mThread.interrupt();
					} catch (Exception e) {
					}
				}
				mHandler.sendEmptyMessage(MSG_HIDE_DIALOG);
				break;
			case MSG_HIDE_DIALOG:
				// A screen destroyed meanwhile has dismissed the dialog and no longer manages it.
				if (mProgressDialog.isShowing()) {
					dismissDialog(WAITING_DIALOG);
				}
				break;
			case MSG_SHOW_DIALOG:
				showDialog(WAITING_DIALOG);
				break;
			case MSG_MESSAGE:
				Toast.makeText(BookmarksToSdActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case MSG_HIDE_EXPORT_ERROR_DIALOG:
				dismissDialog(EXPORT_ERROR_DIALOG);
				break;
			}
			
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_new);
		
		MenuHelper.setMenuTheme(this, R.style.IconMenu, R.style.ExpandedMenu);
		initViews();
		
		// A true EXTRA_IMPORT switches the screen to import mode; a missing or false extra keeps
		// export mode.
		Intent intent = getIntent();
		if( intent.getBooleanExtra(EXTRA_IMPORT, false)){
			mSelectedType = BUTTON_SELECTED_IMPORT;
			mTxtHead.setText(R.string.button_selected_import);
			mBtnExportImport.setText(R.string.string_import);
		}else{
			mSelectedType = BUTTON_SELECTED_EXPORT;
			mTxtHead.setText(R.string.button_selected_export);
			mBtnExportImport.setText(R.string.string_export);
		}
	}

	/**
	 * Binds the views, hides or disables each browser choice whose content provider is not
	 * installed, preselects an available choice, then adds the ad banner and starts the background
	 * services.
	 */
	private void initViews() {
		
		mBtnExportImport = (Button)findViewById(R.id.btn_export_import);
		mTxtHead = (TextView)findViewById(R.id.txt_head);
		
		mRadioGroup = (RadioGroup)findViewById(R.id.radio_group_paths);
		mRadBtnTunny = (RadioButton)findViewById(R.id.radio_button_tunny);
		mRadBtnDolphin = (RadioButton)findViewById(R.id.radio_button_dolphin);
		mRadBtnDefault = (RadioButton)findViewById(R.id.radio_button_default);
		
		mBtnExportImport.setOnClickListener(this);
		
		// When the system browser provider is missing, its button stays visible but is disabled.
		ProviderInfo info = getPackageManager().resolveContentProvider(Browser.SYSTEM_BROWSER_PROVIDER_NAME, 0);
		if(info == null){
			mRadBtnDefault.setEnabled(false);
		}
		
		info = getPackageManager().resolveContentProvider(Browser.DOLPHIN_BROWSER_PROVIDER_NAME, 0);
		if(info == null){
			mRadBtnDolphin.setVisibility(View.GONE);
		}
		// Keeps the second lookup's result, because info is reused for the next lookup.
		ProviderInfo dolphinInfo = info;
		
		info = getPackageManager().resolveContentProvider(Browser.TUNNY_BROWSER_PROVIDER_NAME,0);
		// Preselection order is radio_button_tunny, then radio_button_dolphin, then
		// radio_button_default. For example, if neither of the first two providers is installed,
		// the first button is hidden and the default one is checked. If only the first is missing,
		// that button stays visible but is disabled.
		if(info == null){
			if(dolphinInfo == null){
				mRadBtnTunny.setVisibility(View.GONE);
				
				mRadioGroup.check(R.id.radio_button_default);
			}else{
				mRadBtnTunny.setEnabled(false);
				mRadioGroup.check(R.id.radio_button_dolphin);
			}
		}else{
			mRadioGroup.check(R.id.radio_button_tunny);
		}
		// The banner is added to the ad_main container only when the install is not a paid one.
		if (!Utilities.isPaid(this)) {
			AdsView ad = new AdsView(this);
			ad.setAdplacement("A");
			LinearLayout contentView = (LinearLayout) findViewById(R.id.ad_main);
			contentView.addView(ad,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		ServicesHelper.startConfigServices(this);
		
		CheckUpdateService.checkUpdate(this);
		
	}
	
	
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_export_import:
			// When storage is not mounted, isSDCardAvailable has already shown a toast, so the
			// click does nothing more.
			if (isSDCardAvailable()) {
				if (BUTTON_SELECTED_EXPORT == mSelectedType) {
					showDialog(EXPORT_DIALOG);
				} else if (BUTTON_SELECTED_IMPORT == mSelectedType) {
					showDialog(IMPORT_DIALOG);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only for MEDIA_MOUNTED; any other state, including a read-only mount, shows the
	 * no-sdcard toast and returns false.
	 */
	private boolean isSDCardAvailable() {
		boolean available = false;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
		} else {
			available = true;
		}
		return available;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_ABOUT, 0, "About").setIcon(R.drawable.ic_menu_about);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ABOUT:
			Intent intent = new Intent(this, ViewerActivity.class);
			intent.putExtra(ViewerActivity.IF_AUTO_JUMP, ViewerActivity.AUTO_JUMP_NO);
			startActivity(intent);
			return true;
		}
		return false;
	}
	
	/**
	 * Imports the given file into the provider of the checked radio button on a new thread. The
	 * waiting dialog is only requested by message here, so it appears after this method returns.
	 * The three branches differ only in which BookmarkManager add method they call.
	 */
	private void onLoadFile(final File file) {
		final ContentResolver cr = getContentResolver();
		final int id = mRadioGroup.getCheckedRadioButtonId();
		final String fileName = file.getName();
		mImportFilePath = file.getPath();
		mHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
		switch (id) {
		case R.id.radio_button_tunny:
			mThread = new Thread(new Runnable() {
				public void run() {
					// Gives the worker its own Looper, so code on this thread can create a Handler
					// without throwing; UI work still goes through post().
					Looper.prepare();
					try {
						RootBookmarkFolder root = BookmarkManager.loadBookmarksFromFile(file);
						BookmarkManager.addBookmarksToTunnyBrowser(cr,
								root);
						// Posting through the button's view runs the toast on the main thread,
						// since Toast must not be shown directly from this worker.
						mBtnExportImport.post(new Runnable() {
							public void run() {
								Toast.makeText(BookmarksToSdActivity.this,
										"Import " + fileName + " successful.",
										Toast.LENGTH_LONG).show();
							}
						});
						
					} catch (final Exception e) {
						e.printStackTrace();
						mBtnExportImport.post(new Runnable() {
							public void run() {
								Toast.makeText(BookmarksToSdActivity.this,
										"Import unsuccessful.",
										Toast.LENGTH_LONG).show();
								// mErrorStr is set on the main thread right before showDialog, so
								// the dialog's mail button reads this failure's trace.
								mErrorStr = Log.getStackTraceString(e);
								showDialog(IMPORT_ERROR_DIALOG);
							}
						});
					}
					// Runs after both the success path and the failure path, so the waiting dialog
					// is hidden whatever the outcome.
					mThread = null;
					mHandler.sendEmptyMessage(MSG_HIDE_DIALOG);
				}
			});
			mThread.start();
			break;
		case R.id.radio_button_dolphin:
			mThread = new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					try {
						RootBookmarkFolder root = BookmarkManager.loadBookmarksFromFile(file);
						BookmarkManager.addBookmarksToDolphinBrowser(cr,
								root);
						mBtnExportImport.post(new Runnable() {
							public void run() {
								Toast.makeText(BookmarksToSdActivity.this,
										"Import " + fileName + " successful.",
										Toast.LENGTH_LONG).show();
							}
						});
					} catch (final Exception e) {
						e.printStackTrace();
						mBtnExportImport.post(new Runnable() {
							public void run() {
								Toast.makeText(BookmarksToSdActivity.this,
										"Import unsuccessful.",
										Toast.LENGTH_LONG).show();
								mErrorStr = Log.getStackTraceString(e);
								showDialog(IMPORT_ERROR_DIALOG);
							}
						});
					}
					mThread = null;
					mHandler.sendEmptyMessage(MSG_HIDE_DIALOG);
				}
			});
			mThread.start();
			break;
		case R.id.radio_button_default:
			mThread = new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					try {
						RootBookmarkFolder root = BookmarkManager.loadBookmarksFromFile(file);
						BookmarkManager.addBookmarksToSystemBrowser(cr, root);
						mBtnExportImport.post(new Runnable() {
							public void run() {
								Toast.makeText(BookmarksToSdActivity.this,
										"Import " + fileName + " successful.",
										Toast.LENGTH_LONG).show();
							}
						});
					} catch (final Exception e) {
						e.printStackTrace();
						mBtnExportImport.post(new Runnable() {
							public void run() {
								Toast.makeText(BookmarksToSdActivity.this,
										"Import unsuccessful.",
										Toast.LENGTH_LONG).show();
								mErrorStr = Log.getStackTraceString(e);
								showDialog(IMPORT_ERROR_DIALOG);
							}
						});
					}
					mThread = null;
					mHandler.sendEmptyMessage(MSG_HIDE_DIALOG);
				}
			});
			mThread.start();
			break;
		}
	}
	
	
	/**
	 * Exports the checked browser's bookmarks to a file in SAVE_FOLDER on a new thread; an empty
	 * name does nothing. The suffix check is case-sensitive: "notes" becomes "notes.html",
	 * "a.html" stays as it is, and "a.HTML" becomes "a.HTML.html".
	 */
	private void onSaveToFile(String fileName) {
		if (!TextUtils.isEmpty(fileName)) {
			String saveName;
			if(!fileName.endsWith(".html")){
				saveName = fileName.concat(".html");
			}else{
				saveName = fileName;
			}
			
			final File file = new File(SAVE_FOLDER, saveName);
			
			// The checked radio button decides which provider is read; the worker branches mirror
			// those in onLoadFile.
			final int id = mRadioGroup.getCheckedRadioButtonId();
			
			mHandler.sendEmptyMessage(MSG_SHOW_DIALOG);

			switch (id) {
			case R.id.radio_button_tunny:
				mThread = new Thread(new Runnable() {
					public void run() {
						Looper.prepare();
						try {
							// Reads the whole bookmark tree through the activity context, then
							// writes it as a single HTML file.
							RootBookmarkFolder root = BookmarkManager.getBookmarksFromTunnyBrowser(BookmarksToSdActivity.this);
							BookmarkManager.saveBookmarksToFile(root, file);
							mBtnExportImport.post(new Runnable() {
								public void run() {
									Toast.makeText(BookmarksToSdActivity.this,
											"Export to " + file.getName() + " successful.",
											Toast.LENGTH_LONG).show();
								}
							});
						} catch (final Exception e) {
							mBtnExportImport.post(new Runnable() {
								public void run() {
									Toast.makeText(BookmarksToSdActivity.this,
											"Export unsuccessful.",
											Toast.LENGTH_LONG).show();
									mErrorStr = Log.getStackTraceString(e);
									showDialog(EXPORT_ERROR_DIALOG);
								}
							});
						}
						mThread = null;
						mHandler.sendEmptyMessage(MSG_HIDE_DIALOG);
					}
				});
				mThread.start();
				break;
			case R.id.radio_button_dolphin:
				mThread = new Thread(new Runnable() {
					public void run() {
						Looper.prepare();
						try {
							RootBookmarkFolder root = BookmarkManager.getBookmarksFromDolphinBrowser(BookmarksToSdActivity.this);
							BookmarkManager.saveBookmarksToFile(root, file);
							mBtnExportImport.post(new Runnable() {
								public void run() {
									Toast.makeText(BookmarksToSdActivity.this,
											"Export to " + file.getName() + " successful.",
											Toast.LENGTH_LONG).show();
								}
							});
						} catch (final Exception e) {
							mBtnExportImport.post(new Runnable() {
								public void run() {
									Toast.makeText(BookmarksToSdActivity.this,
											"Export unsuccessful.",
											Toast.LENGTH_LONG).show();
									mErrorStr = Log.getStackTraceString(e);
									showDialog(EXPORT_ERROR_DIALOG);
								}
							});
						}
						mThread = null;
						mHandler.sendEmptyMessage(MSG_HIDE_DIALOG);
					}
				});
				mThread.start();
				break;
			case R.id.radio_button_default:
				mThread = new Thread(new Runnable() {
					public void run() {
						Looper.prepare();
						try {
							RootBookmarkFolder root = BookmarkManager.getBookmarksFromSystemBrowser(BookmarksToSdActivity.this);
							BookmarkManager.saveBookmarksToFile(root, file);
							mBtnExportImport.post(new Runnable() {
								public void run() {
									Toast.makeText(BookmarksToSdActivity.this,
											"Export to " + file.getName() + " successful.",
											Toast.LENGTH_LONG).show();
								}
							});
						} catch (final Exception e) {
							mBtnExportImport.post(new Runnable() {
								public void run() {
									Toast.makeText(BookmarksToSdActivity.this,
											"Export unsuccessful.",
											Toast.LENGTH_LONG).show();
									mErrorStr = Log.getStackTraceString(e);
									showDialog(EXPORT_ERROR_DIALOG);
								}
							});
						}
						mThread = null;
						mHandler.sendEmptyMessage(MSG_HIDE_DIALOG);
					}
				});
				mThread.start();
				break;
			}
		}
	}

	/**
	 * Runs before every showing of a dialog. The import list is rescanned so that files exported
	 * since the last showing appear. The export name is reset to the current timestamp plus
	 * ".html", which discards any earlier text.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (IMPORT_DIALOG == id) {
			mFileAdapter.notifyDataSetChanged();
		} else if(EXPORT_DIALOG == id){
			Date date = new Date();
			mEditFileName.setText(new StringBuilder(
					sdf.format(date)).append(".html").toString());
		}
	}
	
	/**
	 * Creates SAVE_FOLDER if needed, and rejects an empty name or one containing '/'. A new name
	 * is tested by creating the file and deleting it again; an existing file counts as valid only
	 * if it is writable, and export then writes over it.
	 */
	private static boolean isValidFileName(String name) {
		boolean valid = false;
		if (!SAVE_FOLDER.exists()) {
			SAVE_FOLDER.mkdirs();
		}
		if (!TextUtils.isEmpty(name) && -1 == name.indexOf('/')) {
			File file = new File(SAVE_FOLDER, name);
			if (!file.exists()) {
				try {
					// If createNewFile returns false or throws IOException, valid stays false.
					if (file.createNewFile()) {
						valid = true;
						file.delete();
					}
				} catch (IOException e) {
					// do nothing
				}
			} else if (file.canWrite()) {
				valid = true;
			}
		}
		return valid;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (EXPORT_DIALOG == id) {
			View view = getLayoutInflater().inflate(R.layout.input, null);
			mEditFileName = (EditText) view.findViewById(R.id.title);
			mEditFileName.setSingleLine();
			// When the name is invalid, the dialog stays open with a toast so the user can correct
			// the name.
			view.findViewById(R.id.OK).setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					String fileName = mEditFileName.getText().toString();
					if (isValidFileName(fileName)) {
						onSaveToFile(fileName);
						dismissDialog(EXPORT_DIALOG);
					} else {
						Toast.makeText(BookmarksToSdActivity.this, getString(R.string.filename_not_valid),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dismissDialog(EXPORT_DIALOG);
				}
			});
			dialog = new AlertDialog.Builder(this).setView(view).setTitle(R.string.input_file_name).create();
		} else if (IMPORT_DIALOG == id) {
			// The list shows the files of SAVE_FOLDER; tapping row "which" imports the file at
			// that position.
			mFileAdapter = new FileAdapter(this, SAVE_FOLDER);
			dialog = new AlertDialog.Builder(this).setAdapter(mFileAdapter, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					onLoadFile(mFileAdapter.getItem(which));
					dismissDialog(IMPORT_DIALOG);
				}
			}).setTitle(R.string.choose_file).setNegativeButton(R.string.cancel, null).create();
		}else if(WAITING_DIALOG == id){
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage(getString(R.string.please_wait));
			// The user cannot dismiss the dialog with back, so it stays until a worker sends
			// MSG_HIDE_DIALOG; MSG_CANCEL is sent only if the dialog is cancelled.
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCancelMessage(mHandler.obtainMessage(MSG_CANCEL));
			dialog = mProgressDialog;
		}else if(EXPORT_ERROR_DIALOG == id){
			View view = getLayoutInflater().inflate(R.layout.export_error_dialog, null);
			view.findViewById(R.id.OK).setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View view) {
					dismissDialog(EXPORT_ERROR_DIALOG);
					
					// Opens a mail app through ACTION_SENDTO with a mailto URI, prefilled with the
					// recipient, the subject and the stored stack trace.
					Uri uri = Uri.parse("mailto:");   
					String[] strings = {"support@bookmarks.example"};
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					
					intent.putExtra(Intent.EXTRA_EMAIL, strings);
					intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.exprot_error_mail_subject));
					intent.putExtra(Intent.EXTRA_TEXT, new StringBuilder(getString(R.string.error_mail_text_start))
					.append("\n").append(mErrorStr).append("\n").toString());
					
					startActivity(intent);
				}
			});
			
			view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dismissDialog(EXPORT_ERROR_DIALOG);
				}
			});
			dialog = new AlertDialog.Builder(this).setView(view).setTitle(R.string.exprot_error_dialog_title).create();
		}else if(IMPORT_ERROR_DIALOG == id){
			View view = getLayoutInflater().inflate(R.layout.export_error_dialog, null);
			view.findViewById(R.id.OK).setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View view) {
					Uri uri = Uri.parse("mailto:");   
					// Uses ACTION_SEND with type text/plain, so the failing import file can be
					// attached as a stream beside the trace text.
					Intent intent = new Intent(Intent.ACTION_SEND);
					String[] strings = {"support@bookmarks.example"};
					intent.putExtra(Intent.EXTRA_EMAIL, strings);
					intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.improt_error_mail_subject));
					intent.putExtra(Intent.EXTRA_TEXT, new StringBuilder(getString(R.string.error_mail_text_start))
					.append("\n").append(mErrorStr).append("\n").toString());
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+mImportFilePath));
					intent.setType("text/plain");
					startActivity(intent);
					dismissDialog(IMPORT_ERROR_DIALOG);
				}
			});
			
			view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dismissDialog(IMPORT_ERROR_DIALOG);
				}
			});
			dialog = new AlertDialog.Builder(this).setView(view).setTitle(R.string.exprot_error_dialog_title).create();				
		}else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Adapter for the import dialog, listing the files of one folder. mFiles stays null while the
	 * folder is missing or unreadable, and the count is then 0.
	 */
	class FileAdapter extends BaseAdapter {

		LayoutInflater mLayoutInflater;
		private File[] mFiles;
		private final File mFolder;

		public FileAdapter(Context context, File folder) {
			if (folder.exists() && folder.canRead()) {
				mFiles = folder.listFiles();
			}
			mFolder = folder;
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public void notifyDataSetChanged() {
			// Rescans the folder on every refresh. listFiles returns null for a missing folder,
			// which getCount treats as an empty list.
			mFiles = mFolder.listFiles();
			super.notifyDataSetChanged();
		}

		public int getCount() {
			return mFiles == null ? 0 : mFiles.length;
		}

		public File getItem(int position) {
			return mFiles[position];
		}

		/**
		 * Every item id is 0; only positions are used to look up files.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				// Reuses the recycled row when one is given; each row is a single TextView showing
				// only the file name.
				convertView = mLayoutInflater.inflate(android.R.layout.select_dialog_item, null);
			}

			TextView textView = (TextView) convertView;
			textView.setText(mFiles[position].getName());
			return textView;
		}
	}
}
