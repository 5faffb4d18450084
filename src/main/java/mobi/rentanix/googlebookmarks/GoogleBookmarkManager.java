/*
 * Syncs bookmarks between a Google Bookmarks account and on-device bookmark content providers. One
 * shared instance holds the account, a single HTTP client and that client's cookie store, so
 * cookies set during login carry over to every later request. Login first fetches the sign-in page
 * to obtain the GALX cookie, then posts the credentials, and counts as successful when the reply
 * sets an SID cookie. getBookmarks and the upload methods log in on demand with the stored
 * account: download fetches the XML listing and parses it with GoogleBookmarkSaxParser, while
 * upload scrapes a sig token and posts all bookmarks as numbered form fields. The static add
 * methods write one downloaded bookmark into a provider, either updating rows that match its url
 * or inserting a new row.
 */
package mobi.rentanix.googlebookmarks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Browser;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import mobi.rentanix.BookmarkPlugin.GoogleBKSync;
import mobi.rentanix.BookmarkPlugin.util.SecurityUtil;
import mobi.rentanix.bookmarks.BookmarkData;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.xml.sax.InputSource;

public class GoogleBookmarkManager {
	private static final String TAG = "GoogleBookmarkManager";
	private static final String PREF_GOOGLE_USER = "google_user";
	private static final String PREF_GOOGLE_PASS = "google_pass";
	public static final String PACKAGE_NAME = "com.rentanix.android.DolphinBrowser.Browser";
	public static final String AUTHORITIES = "com.rentanix.android.DolphinBrowser.Browser";
	/**
	 * Download address for the listing as XML, asking for up to 10000 entries in one reply.
	 */
	public static final String CONTINUE_URL = "https://www.google.com/bookmarks/?output=xml&num=10000";
	public static final Uri DOLPHIN_BOOKMARKS_URI = Uri.parse("content://"
			+ AUTHORITIES + "/bookmarks");
	public static final String GOOGLE_READER_URL = "http://www.google.com/reader/i/#stream/feed%2F";

	public static final Uri TUNNY_BOOKMARKS_URI = Uri
			.parse("content://dolphinbrowserhd/bookmarks");
	public static final int SPEED_DIAL_ID = 3;

	public static final String[] HISTORY_PROJECTION = new String[] {
			"_id", // 0
			"url", // 1
			"visits", // 2
			"date", // 3
			"bookmark", // 4
			"title",// 5
			"favicon",// 6
			"label" };
	public static final int DOLPHIN_HISTORY_PROJECTION_ID_INDEX = 0;
	public static final int DOLPHIN_HISTORY_PROJECTION_URL_INDEX = 1;
	public static final int DOLPHIN_HISTORY_PROJECTION_CREATE_INDEX = 2;
	public static final int DOLPHIN_HISTORY_PROJECTION_TITLE_INDEX = 3;
	public static final int DOLPHIN_HISTORY_PROJECTION_BOOKMARK_INDEX = 4;
	public static final int DOLPHIN_HISTORY_PROJECTION_VISITS_INDEX = 5;

	public static final int SYSTEM_HISTORY_PROJECTION_ID_INDEX = 0;
	public static final int SYSTEM_HISTORY_PROJECTION_URL_INDEX = 1;
	public static final int SYSTEM_HISTORY_PROJECTION_CREATE_INDEX = 2;
	public static final int SYSTEM_HISTORY_PROJECTION_TITLE_INDEX = 3;
	public static final int SYSTEM_HISTORY_PROJECTION_BOOKMARK_INDEX = 4;
	public static final int SYSTEM_HISTORY_PROJECTION_VISITS_INDEX = 5;

	public static final String LOGIN_POST_URL = "https://accounts.google.com/ServiceLoginAuth";
	public final static String LOGIN_URL = "https://www.google.com/accounts/ServiceLogin?hl=en&continue=https://www.google.com/m&nui=1&service=bookmarks";
	public final static String UPLOAD_URL = "https://www.google.com/bookmarks/mark";

	private static final String XML_API_REPLY = "xml_api_reply";
	private static final String LABELS = "labels";
	private static final String BOOKMARKS = "bookmarks";
	private static final String BOOKMARK = "bookmark";
	private static final String URL = "url";
	private static final String TITLE = "label";
	private static final String TIMESTAMP = "timestamp";
	private static final String LABEL = "label";

	/**
	 * Created lazily by getInstance; the Context of the first call is the one kept for preference
	 * access.
	 */
	private static GoogleBookmarkManager sInstance = null;
	private Context mContext;

	private String mUserName;

	private String mPassword;
	/**
	 * One client and cookie store serve every request, so session cookies from login reach the
	 * download and upload calls.
	 */
	DolphinHttpClient mClient;

	private static final Pattern GALX_PATTERN = Pattern
			.compile("GALX=([^;]+);");

	/**
	 * Captures the sig value embedded in the upload page's script; uploadBookmarks sends it back
	 * as the "sig" form field.
	 */
	private static final Pattern FORM_PATTERN = Pattern
			.compile("var urlModLabel = \"/bookmarks/mark\\?op=modlabel&sig=([^\\\"]*)\"");

	private static final String WHERE_CLAUSE = "url = ?";
	/**
	 * Columns read by the system and TUCUXI add methods: getInt(0) is "_id" and getInt(5) is
	 * "visits", so this order must not change.
	 */
	private static final String[] PROJECTION = new String[] {
			"_id", // 0
			"url", // 1
			"bookmark", // 2
			"created", // 3
			"title", // 4
			"visits" // 5
	};

	private static final String TUNNY_WHERE_CLAUSE = "url = ? OR url = ? OR url = ? OR url = ?";
	private static final String TUNNY_WHERE_CLAUSE_SECURE = "url = ? OR url = ?";
	/**
	 * Shared one-slot array; each add method overwrites slot 0 with its url right before querying.
	 */
	private static final String[] SELECTION_ARGS = new String[1];
	/**
	 * Reassigned on every addBookmarkToTunnyBrowser call, with 2 entries for https urls and 4
	 * otherwise, matching the selected where clause.
	 */
	private static String[] TUNNY_SELECTION_ARGS;
	CookieStore mCookieStore;
	/**
	 * Set only by a successful login or setIsLogin, and cleared when a download gets a non-200
	 * reply or an upload gets 401.
	 */
	private boolean mIsLogin;

	/**
	 * Loads the saved user name and decrypts the stored password only when one is present, leaving
	 * mPassword null otherwise; the session always starts logged out.
	 */
	public GoogleBookmarkManager(Context context) {
		mContext = context;
		SharedPreferences p = PreferenceManager
				.getDefaultSharedPreferences(context);
		mUserName = p.getString(PREF_GOOGLE_USER, null);
		String passwd = p.getString(PREF_GOOGLE_PASS, null);
		if (!TextUtils.isEmpty(passwd)) {
			mPassword = SecurityUtil.desDecrypt(passwd);
		}
		mClient =  DolphinHttpClient.newInstance();
		mCookieStore = mClient.getCookieStore();
		mIsLogin = false;
	}

	/**
	 * Returns the same instance on every call; contexts passed after the first call are ignored.
	 */
	public static GoogleBookmarkManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleBookmarkManager(context);
		}
		return sInstance;
	}

	public boolean isLogin() {
		return mIsLogin;
	}

	public void setIsLogin(boolean isLogin) {
		this.mIsLogin = isLogin;
	}

	public static String getGoogleReaderViewUrl(String rssUrl) {
		return GOOGLE_READER_URL + URLEncoder.encode(rssUrl);
	}

	/**
	 * Persists the user name at once and updates the in-memory copy that login() and
	 * haveSavedAccount read.
	 */
	public void setGoogleUser(Context context, String user) {
		final SharedPreferences.Editor ed = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		ed.putString(PREF_GOOGLE_USER, user);
		ed.commit();
		mUserName = user;
	}

	/**
	 * Keeps the password in memory only; it is written to preferences, encrypted, by saveAccount
	 * after a successful login.
	 */
	public void setPassword(Context context, String pass) {
		mPassword = pass;
	}

	public String getUserName() {
		return mUserName;
	}

	/**
	 * Stores the password through SecurityUtil.desEncrypt, which the constructor reverses with
	 * desDecrypt on the next start.
	 */
	private void saveAccount(String userName, String password) {
		mUserName = userName;
		mPassword = password;
		final SharedPreferences.Editor ed = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		ed.putString(PREF_GOOGLE_USER, userName);
		String encryptedPasswd = SecurityUtil.desEncrypt(password);
		ed.putString(PREF_GOOGLE_PASS, encryptedPasswd);
		ed.commit();
	}

	/**
	 * Treats any Set-Cookie value containing the substring "SID" as proof of a signed-in session;
	 * a null response yields false.
	 */
	private boolean checkCookie(HttpResponse res) {
		if (res != null) {
			Header[] headers = res.getHeaders("Set-Cookie");
			if (headers != null) {
				for (Header header : headers) {
					if (header.getValue().contains("SID")) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Once logged in, returns true at once without checking the arguments. Otherwise returns false
	 * for empty credentials, a non-200 reply at either step, no GALX cookie, or any exception,
	 * which is logged rather than thrown.
	 */
	public boolean login(String userName, String password) {

		if (mIsLogin) {
			return mIsLogin;
		}
		boolean ret = false;
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
			return ret;
		}
		try {

			// Loading the sign-in page first makes the server set the GALX cookie in mCookieStore,
			// which the credential post has to echo back.
			HttpGet get = new HttpGet(LOGIN_URL);
			HttpResponse res = mClient.execute(get);
			String galx = "";

			if (HttpStatus.SC_OK == res.getStatusLine().getStatusCode()) {
				List<Cookie> cookies = mCookieStore.getCookies();
				for (int i = 0; i < cookies.size(); i++) {
					Cookie cookie = cookies.get(i);
					// The credential post is built only when a GALX cookie exists; without one the
					// loop finds nothing and ret stays false.
					if (cookie.getName().equalsIgnoreCase("GALX")) {
						galx = cookie.getValue();
						ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("continue",
								"https://www.google.com/bookmarks/l"));
						params.add(new BasicNameValuePair("service", "bookmarks"));
						params.add(new BasicNameValuePair("nui", "1"));
						params.add(new BasicNameValuePair("hl", "en"));
						params.add(new BasicNameValuePair("GALX", galx));
						params.add(new BasicNameValuePair("Email", userName));
						params.add(new BasicNameValuePair("Passwd", password));
						params.add(new BasicNameValuePair("PersistentCookie",
								"yes"));
						params.add(new BasicNameValuePair("rmShown", "1"));
						params.add(new BasicNameValuePair("signIn", "Sign+In"));
						params.add(new BasicNameValuePair("asts", ""));

						HttpPost post = new HttpPost(LOGIN_POST_URL);

						post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
						res = mClient.execute(post);

						if (HttpStatus.SC_OK == res.getStatusLine()
								.getStatusCode()) {
							if (checkCookie(res)) {
								ret = true;
								mIsLogin = true;
								// The account is persisted only after the server accepted it, so a
								// mistyped password never replaces the stored one.
								saveAccount(userName, password);
								Header[] headers = res
										.getHeaders("set-cookie");

								// Share the login cookies with the WebView
								StringBuilder setCookies = new StringBuilder();
								// All Set-Cookie values are joined with ", ", for example "A=1;
								// path=/" and "B=2" become "A=1; path=/, B=2", and handed to the
								// WebView's CookieManager in one call.
								for (int h = 0; h < headers.length; h++) {
									Header header = headers[h];
									if (setCookies.length() > 0) {
										setCookies.append(", ");
									}
									setCookies.append(header.getValue());

								}
								CookieManager.getInstance().setCookie(
										LOGIN_URL, setCookies.toString());
							}
						}

					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return ret;
	}

	/**
	 * Returns null when login fails, the request throws, the status is not 200, or reading or
	 * parsing the body fails; otherwise it returns the parser's list.
	 */
	public List<BookmarkData> getBookmarks() {
		List<BookmarkData> list = null;
		
		if (mIsLogin == false) {
			boolean ret = login();
			if (ret == false) {
				return list;
			}
		}

		String response = null;
		
		HttpGet get = new HttpGet(CONTINUE_URL);
		HttpResponse httpResponse = null;
		try {
			// Request exceptions are only printed, so httpResponse stays null and the check below
			// returns null.
			httpResponse = mClient.execute(get);
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		if (httpResponse == null) {
			return list;
		}
		if (HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {
			// Not answered, as when the session has ended: sign in again on the next call
			mIsLogin = false;
			return list;
		}
		try {
			response = DolphinHttpClient.toString(httpResponse.getEntity());
		} catch (ParseException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// Namespace awareness is switched on before the parser is created, so the handler receives
		// namespace-aware SAX events.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			// Turning off external entities keeps the parser from resolving entities that the
			// reply declares outside the document.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// Not every parser supports these features; parse without them
		}
		SAXParser parser;
		try {
			parser = factory.newSAXParser();
			GoogleBookmarkSaxParser handler = new GoogleBookmarkSaxParser();
			// If the body could not be read, response is null and this line throws inside the try,
			// so the method still returns null.
			StringReader reader = new StringReader(response);
			parser.parse(new InputSource(reader), handler);
			list = handler.getBookmarks();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return list;
	}

	/**
	 * Signs in with the account loaded from preferences or set through setGoogleUser and
	 * setPassword.
	 */
	private boolean login() {
		return login(mUserName, mPassword);
	}

	/**
	 * Returns the body only for a 200 reply; other statuses and any exception, which is printed,
	 * give null.
	 */
	public String getMethod(final String url) {
		String html = null;
		try {
			HttpGet get = new HttpGet(url);
			HttpResponse response = mClient.execute(get);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				html = DolphinHttpClient.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return html;
	}


	/**
	 * Any failure, including a null upload page, is rethrown as RuntimeException for the public
	 * uploadBookmarks to log and rethrow.
	 */
	private void uploadBookmarks(List<BookmarkData> datas) {
		if (mIsLogin == false) {
			boolean ret = login();
			if (ret == false) {
				return;
			}
		}
		try {
			// The upload page is fetched to obtain a fresh sig token; if FORM_PATTERN finds none,
			// an empty sig is posted.
			String html = getMethod(UPLOAD_URL + "?op=upload");
			String str = "";
			Matcher matcher = FORM_PATTERN.matcher(html);
			if (matcher.find()) {
				str = matcher.group(1);
			}
			int bookmarksCount = datas.size();
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sig", str));
			params.add(new BasicNameValuePair("delimiter", ":"));
			// Fields are numbered from 1, so datas.get(0) becomes bm_1, ttl_1, url_1, lbl_1, not_1
			// and ts_1, and the third item uses the suffix _3.
			for (int i = 0; i < bookmarksCount; i++) {
				BookmarkData item = datas.get(i);
				params.add(new BasicNameValuePair("bm_" + (i + 1), "X"));
				params.add(new BasicNameValuePair("ttl_" + (i + 1), item.getTitle()));
				params.add(new BasicNameValuePair("url_" + (i + 1), item.getUrl()));
				params.add(new BasicNameValuePair("lbl_" + (i + 1), item.getLabel()));
				params.add(new BasicNameValuePair("not_" + (i + 1), ""));
				params.add(new BasicNameValuePair("ts_" + (i + 1), ""));
			}
			String uploadUrl = UPLOAD_URL
					+ "?op=upload_selection&hl=en&btnI";
			HttpPost post = new HttpPost(uploadUrl);
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = mClient.execute(post);
			int code = response.getStatusLine().getStatusCode();

			if (HttpStatus.SC_OK == code) {

			} else if (HttpStatus.SC_UNAUTHORIZED == code) {
				// A 401 clears the session so the next call signs in again; other non-200 codes
				// leave the flag unchanged and raise no error.
				mIsLogin = false;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Requires a stored user name and password, then logs in if needed; a null or empty cursor
	 * returns quietly after that check.
	 */
	public void uploadBookmarks(Cursor cursor, Uri uri)
			throws RuntimeException {
		if (!haveSavedAccount()) {
			throw new RuntimeException("You must login first.");
		}

		if (mIsLogin == false) {
			boolean ret = login();
			if (ret == false) {
				throw new RuntimeException("Login failed.");
			}
		}

		if (cursor == null) {
			return;
		}
		try {
			if (cursor.getCount() <= 0) {
				return;
			}
			int count = cursor.getCount();
			ArrayList<BookmarkData> bookmarks = new ArrayList<BookmarkData>(count);
			// Each row is read by column name, and a null title, url or label becomes "" before it
			// is posted.
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				String title = cursor
						.getString(cursor
								.getColumnIndexOrThrow("title"));
				String url = cursor
						.getString(cursor
								.getColumnIndexOrThrow("url"));
				String label = null;
				// The label column is read unless uri is the GoogleBKSync.SYSTEM_BOOKMARKS_URI
				// instance itself, compared by reference; skipped labels are posted as "".
				if (uri != GoogleBKSync.SYSTEM_BOOKMARKS_URI) {
					label = cursor.getString(cursor.getColumnIndexOrThrow("label"));
				}

				if (title == null) {
					title = "";
				}
				if (url == null) {
					url = "";
				}
				if (label == null) {
					label = "";
				}
				BookmarkData data = new BookmarkData();
				data.setTitle(title);
				data.setUrl(url);
				data.setLabel(label);
				bookmarks.add(data);
			}
			uploadBookmarks(bookmarks);
		} catch (Exception e) {
			Log.e(TAG, "uploadBookmarks faild", e);
			throw new RuntimeException(e);
		}

	}

	/**
	 * A missing created time (0) is replaced with the current time in milliseconds.
	 */
	public static void addBookmarkToSystemBrowser(ContentResolver cr,
			BookmarkData bookmark) {
		long create_time = bookmark.getCreated();
		if (0 == create_time) {
			create_time = new Date().getTime();
		}
		String title = bookmark.getTitle();
		String url = bookmark.getUrl();
		SELECTION_ARGS[0] = url;
		Cursor c = cr.query(Browser.BOOKMARKS_URI, PROJECTION, WHERE_CLAUSE,
				SELECTION_ARGS, null);

		ContentValues map = new ContentValues();
		// Branches on the first row with this url: if there is none, or it is already a bookmark,
		// rows are matched by title; if it is a plain history row, the else branch turns it into a
		// bookmark.
		if (!c.moveToFirst() || c.getInt(c.getColumnIndexOrThrow("bookmark")) != 0) {

			int count = c.getCount();
			boolean found = false;

			for (int i = 0; i < count; i++) {
				c.moveToPosition(i);
				String cursorTitle = c.getString(c.getColumnIndexOrThrow("title"));
				// Every row whose title equals the bookmark's gets its created time refreshed, so
				// duplicate rows are all updated.
				if (cursorTitle.equals(title)) {
					map.put("created", create_time);
					cr.update(Browser.BOOKMARKS_URI, map, "_id = " + c.getInt(0), null);
					found = true;
				}
			}

			if (found == false) {
				map.put("title", title);
				map.put("url", url);
				map.put("created", create_time);
				map.put("bookmark", 1);
				map.put("date", 0);
				int score = 0;
				// After the loop the cursor sits on the last row, so score is that row's visits;
				// for example, 4 visits store 7, and with no rows 3 is stored.
				if (count > 0) {
					score = c.getInt(5);
				}
				map.put("visits", score + 3);
				cr.insert(Browser.BOOKMARKS_URI, map);
			}
		} else {
			// A history entry for this url exists; turn it into a bookmark
			map.put("created", create_time);
			map.put("title", title);
			map.put("bookmark", 1);
			cr.update(Browser.BOOKMARKS_URI, map, "_id = " + c.getInt(0), null);
		}
		c.close();
	}

	/**
	 * Follows the same update-or-insert steps as addBookmarkToSystemBrowser, against
	 * GoogleBKSync.TUCUXI_BOOKMARKS_URI.
	 */
	public static void addBookmarkToDolphinBrowser(ContentResolver cr,
			BookmarkData bookmark) {
		long create_time = bookmark.getCreated();
		if (0 == create_time) {
			create_time = new Date().getTime();
		}
		String title = bookmark.getTitle();
		String url = bookmark.getUrl();
		SELECTION_ARGS[0] = url;
		Cursor c = cr.query(GoogleBKSync.TUCUXI_BOOKMARKS_URI, PROJECTION, WHERE_CLAUSE,
				SELECTION_ARGS, null);

		ContentValues map = new ContentValues();
		if (!c.moveToFirst() || c.getInt(c.getColumnIndexOrThrow("bookmark")) != 0) {
			int count = c.getCount();
			boolean found = false;

			for (int i = 0; i < count; i++) {
				c.moveToPosition(i);
				String cursorTitle = c.getString(c.getColumnIndexOrThrow("title"));
				if (cursorTitle.equals(title)) {
					map.put("created", create_time);
					cr.update(GoogleBKSync.TUCUXI_BOOKMARKS_URI, map, "_id = " + c.getInt(0), null);
					found = true;
				}
			}

			if (found == false) {
				map.put("title", title);
				map.put("url", url);
				map.put("created", create_time);
				map.put("bookmark", 1);
				map.put("date", 0);
				int score = 0;
				if (count > 0) {
					score = c.getInt(5);
				}
				map.put("visits", score + 3);
				cr.insert(GoogleBKSync.TUCUXI_BOOKMARKS_URI, map);
			}
		} else {
			map.put("created", create_time);
			map.put("title", title);
			map.put("bookmark", 1);
			cr.update(GoogleBKSync.TUCUXI_BOOKMARKS_URI, map, "_id = " + c.getInt(0), null);
		}
		c.close();
	}

	/**
	 * New and updated rows always go into folder OTHER_BOOKMARKS_ID, and _order is set to the
	 * created time.
	 */
	public static void addBookmarkToTunnyBrowser(ContentResolver cr, BookmarkData bookmark) {
        long create_time = bookmark.getCreated();
        if (0 == create_time) {
            create_time = (new Date()).getTime();
        }
        String title = bookmark.getTitle();
        String url = bookmark.getUrl();
        int folder = rentanix.provider.Browser.OTHER_BOOKMARKS_ID;
        String checkUrl = url;
        boolean secure = false;
        // Match the url with or without scheme and "www." prefix
        if (checkUrl.startsWith("http://")) {
            checkUrl = checkUrl.substring(7);
        } else if (checkUrl.startsWith("https://")) {
            checkUrl = checkUrl.substring(8);
            secure = true;
        }
        if (checkUrl.startsWith("www.")) {
            checkUrl = checkUrl.substring(4);
        }
        if (secure) {
            TUNNY_SELECTION_ARGS = new String[2];
            TUNNY_SELECTION_ARGS[0] = "https://" + checkUrl;
            TUNNY_SELECTION_ARGS[1] = "https://www." + checkUrl;
        } else {
            TUNNY_SELECTION_ARGS = new String[4];
            TUNNY_SELECTION_ARGS[0] = checkUrl;
            TUNNY_SELECTION_ARGS[1] = "www." + checkUrl;
            TUNNY_SELECTION_ARGS[2] = "http://" + checkUrl;
            TUNNY_SELECTION_ARGS[3] = "http://" + TUNNY_SELECTION_ARGS[1];
        }

        Cursor cursor = cr.query(rentanix.provider.Browser.TUNNY_BOOKMARKS_URI, rentanix.provider.Browser.HISTORY_PROJECTION, secure ? TUNNY_WHERE_CLAUSE_SECURE : TUNNY_WHERE_CLAUSE, TUNNY_SELECTION_ARGS, null);
        ContentValues map = new ContentValues();
        // If the first matching row is a non-bookmark history row, the else branch converts it in
        // place; otherwise only a row already in the target folder is updated.
        if (!cursor.moveToFirst() || cursor.getInt(rentanix.provider.Browser.HISTORY_PROJECTION_BOOKMARK_INDEX) != 0) {
            int count = cursor.getCount();
            boolean found = false;
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                if (folder != cursor.getInt(rentanix.provider.Browser.HISTORY_PROJECTION_FOLDER_INDEX)) {
                    continue;
                }
                found = true;
                map.put("created", create_time);
                map.put("_order", create_time);
                map.put("title", title);
                map.put("folder", folder);
                cr.update(rentanix.provider.Browser.TUNNY_BOOKMARKS_URI, map, "_id = " + cursor.getInt(rentanix.provider.Browser.HISTORY_PROJECTION_ID_INDEX), null);
                // Only the first row in the target folder is updated; matching rows in other
                // folders are skipped.
                break;
            }

            if (!found) {
                map.put("title", title);
                map.put("url", url);
                map.put("created", create_time);
                map.put("_order", create_time);
                map.put("folder", folder);
                map.put("bookmark", 1);
                map.put("date", 0);
                int score = 0;
                // Without a break the loop ends on the last row, so its visit count plus 3 becomes
                // the new row's visits; with no rows, 3 is stored.
                if (count > 0) {
                    score = cursor.getInt(rentanix.provider.Browser.HISTORY_PROJECTION_VISITS_INDEX);
                }
                map.put("visits", score + 3);
                cr.insert(rentanix.provider.Browser.TUNNY_BOOKMARKS_URI, map);
            }
        } else {
            map.put("created", create_time);
            map.put("_order", create_time);
            map.put("title", title);
            map.put("bookmark", 1);
            map.put("folder", folder);
            cr.update(rentanix.provider.Browser.TUNNY_BOOKMARKS_URI, map, "_id = " + cursor.getInt(rentanix.provider.Browser.HISTORY_PROJECTION_ID_INDEX), null);
        }
        cursor.close();
    }

	/**
	 * Checks the in-memory fields, which the constructor loads from preferences and which
	 * setGoogleUser, setPassword and saveAccount update.
	 */
	public  boolean haveSavedAccount() {
		return  !TextUtils.isEmpty(mUserName) && !TextUtils.isEmpty(mPassword);
	}
}
