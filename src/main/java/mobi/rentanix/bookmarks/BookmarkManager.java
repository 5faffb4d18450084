/*
 * Moves bookmarks between Android content providers and in-memory BookmarkFolder trees. The
 * getBookmarksFrom methods query a provider and build a RootBookmarkFolder: flat for the two
 * providers without folders, nested for the one with a folders table. The addBookmarksTo methods
 * walk a tree and upsert each bookmark by URL, merging with rows that already exist. The
 * folder-aware writer first loads the provider's current folders into a mirror tree, so source
 * folders are matched by path and only missing ones are inserted.
 */
package mobi.rentanix.bookmarks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import rentanix.provider.Browser;

public class BookmarkManager {
	
	private static final String TAG = "BookmarkManager";
	public static final String BOOKMARK_FILE = "/sdcard/DolphinBrowser/DolphinBookmarks.html";
	private static final String UNLABELED = "Unlabeled";
	private static final String WHERE_CLAUSE = "url = ?";
	private static final String[] PROJECTION = new String[] { "_id", "url", "bookmark", "created", "title",
			"visits" };
	/**
	 * One shared argument array that addBookmarkToSystemBrowser and addBookmarkToDolphinBrowser
	 * overwrite with the URL before each query.
	 */
	private static final String[] SELECTION_ARGS = new String[1];

	/**
	 * Reads rows flagged as bookmarks, newest date first and then by visit count, and adds each
	 * one directly under a new root because this provider has no folders. An exception is logged,
	 * and the root is returned holding whatever rows were read before it.
	 */
	public static RootBookmarkFolder getBookmarksFromSystemBrowser(Context context) {
		RootBookmarkFolder root = new RootBookmarkFolder();
		try {
			ContentResolver cr = context.getContentResolver();
			Cursor cursor = cr.query(Browser.SYSTEM_BOOKMARKS_URI, Browser.SYSTEM_HISTORY_PROJECTION, "bookmark == 1",
					null, "date DESC,visits DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String url = cursor.getString(Browser.SYSTEM_HISTORY_PROJECTION_URL_INDEX);
					String title = cursor.getString(Browser.SYSTEM_HISTORY_PROJECTION_TITLE_INDEX);
					long date = cursor.getLong(Browser.SYSTEM_HISTORY_PROJECTION_CREATE_INDEX);
					BookmarkData bookmark = new BookmarkData();
					bookmark.setTitle(title);
					bookmark.setUrl(url);
					bookmark.setCreated(date);
					root.addChild(bookmark);
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "getBookmarksFromSystemBrowser error:" + e.toString());
		}
		return root;
		
	}
	
	/**
	 * Same flow as getBookmarksFromSystemBrowser, using the DOLPHIN_ URI and projection indexes.
	 */
	public static RootBookmarkFolder getBookmarksFromDolphinBrowser(Context context) {
		RootBookmarkFolder root = new RootBookmarkFolder();
		try {
			ContentResolver cr = context.getContentResolver();
			Cursor cursor = cr.query(Browser.DOLPHIN_BOOKMARKS_URI, Browser.DOLPHIN_HISTORY_PROJECTION, "bookmark == 1",
					null, "date DESC,visits DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String url = cursor.getString(Browser.DOLPHIN_HISTORY_PROJECTION_URL_INDEX);
					String title = cursor.getString(Browser.DOLPHIN_HISTORY_PROJECTION_TITLE_INDEX);
					long date = cursor.getLong(Browser.DOLPHIN_HISTORY_PROJECTION_CREATE_INDEX);
					BookmarkData bookmark = new BookmarkData();
					bookmark.setTitle(title);
					bookmark.setUrl(url);
					bookmark.setCreated(date);
					root.addChild(bookmark);
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "getBookmarksFromDolphinBrowser error:" + e.toString());
		}
		return root;
		
	}
	
	public static RootBookmarkFolder getBookmarksFromTunnyBrowser(Context context) {
		RootBookmarkFolder root = new RootBookmarkFolder();
		try {
			ContentResolver cr = context.getContentResolver();
			
			// Folders are read first so that the bookmark rows below can be placed by folder id.
			Cursor cursor = cr.query(Browser.TUNNY_FOLDERS_URI, Browser.FOLDER_PROJECTION, null,
					null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int parentId = cursor.getInt(Browser.FOLDER_PROJECTION_PARENT_INDEX);
					int id = cursor.getInt(Browser.FOLDER_PROJECTION_ID_INDEX);
					String title = cursor.getString(Browser.FOLDER_PROJECTION_TITLE_INDEX);
					BookmarkFolder parent = null;
					// Children of OTHER_BOOKMARKS_ID or ROOT_FOLDER_ID sit directly under the
					// root. A parent whose row comes later in the cursor has not been built yet,
					// so findSubFolder returns null and that folder also lands under the root.
					if(Browser.OTHER_BOOKMARKS_ID != parentId && parentId != Browser.ROOT_FOLDER_ID) {
						parent = root.findSubFolder(parentId);
					}
					if(parent == null) {
						parent = root;
					}
					parent.newSubFolder(id, title);
				}
				cursor.close();
			}
			
			cursor = cr.query(Browser.TUNNY_BOOKMARKS_URI, Browser.HISTORY_PROJECTION, "bookmark == 1",
					null, "date DESC,visits DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String url = cursor.getString(Browser.HISTORY_PROJECTION_URL_INDEX);
					String title = cursor.getString(Browser.HISTORY_PROJECTION_TITLE_INDEX);
					long date = cursor.getLong(Browser.HISTORY_PROJECTION_CREATE_INDEX);
					int folderId = cursor.getInt(Browser.HISTORY_PROJECTION_FOLDER_INDEX);
					BookmarkFolder folder = null;
					// A bookmark whose folder id is one of the two top-level ids, or names no
					// folder built above, goes under the root.
					if(Browser.OTHER_BOOKMARKS_ID != folderId && folderId != Browser.ROOT_FOLDER_ID) {
						folder = root.findSubFolder(folderId);
					}
					if(folder == null) {
						folder = root;
					}
					BookmarkData bookmark = new BookmarkData();
					bookmark.setTitle(title);
					bookmark.setUrl(url);
					bookmark.setCreated(date);
					folder.addChild(bookmark);
				}
				cursor.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "getBookmarksFromTunnyBrowser error:" + e.toString());
		}
		return root;
		
	}

	/**
	 * Depth-first walk that writes every bookmark in the subtree; the folder structure is dropped
	 * because the target has no folders.
	 */
	public static void addBookmarksToSystemBrowser(ContentResolver cr, BookmarkFolder folder) {
		ArrayList<TreeItem> childs = folder.getChilds();
		for(TreeItem item : childs) {
			if(item instanceof BookmarkFolder) {
				addBookmarksToSystemBrowser(cr, (BookmarkFolder)item);
			}else if(item instanceof BookmarkData) {
				BookmarkData data = (BookmarkData)item;
				addBookmarkToSystemBrowser(cr, data);
			}
		}
	}
	
	public static void addBookmarksToDolphinBrowser(ContentResolver cr, BookmarkFolder folder) {
		ArrayList<TreeItem> childs = folder.getChilds();
		for(TreeItem item : childs) {
			if(item instanceof BookmarkFolder) {
				addBookmarksToDolphinBrowser(cr, (BookmarkFolder)item);
			}else if(item instanceof BookmarkData) {
				BookmarkData data = (BookmarkData)item;
				addBookmarkToDolphinBrowser(cr, data);
			}
		}
	}
	
	/**
	 * Builds tunnyRoot from the provider's current folders with the same placement rules as
	 * getBookmarksFromTunnyBrowser, then saveBookmark walks the source tree against it. The mirror
	 * has to be complete first, or folders that already exist would find no path match and be
	 * inserted again.
	 */
	public static void addBookmarksToTunnyBrowser(ContentResolver cr, RootBookmarkFolder root) throws IOException {
		
		RootBookmarkFolder tunnyRoot = new RootBookmarkFolder();
		Cursor cursor = cr.query(Browser.TUNNY_FOLDERS_URI, Browser.FOLDER_PROJECTION, null,
				null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				int parentId = cursor.getInt(Browser.FOLDER_PROJECTION_PARENT_INDEX);
				int id = cursor.getInt(Browser.FOLDER_PROJECTION_ID_INDEX);
				String title = cursor.getString(Browser.FOLDER_PROJECTION_TITLE_INDEX);
				BookmarkFolder parent = null;
				if(Browser.OTHER_BOOKMARKS_ID != parentId && parentId != Browser.ROOT_FOLDER_ID) {
					parent = tunnyRoot.findSubFolder(parentId);
				}
				if(parent == null) {
					parent = tunnyRoot;
				}
				parent.newSubFolder(id, title);
			}
			cursor.close();
		}
		saveBookmark(cr, tunnyRoot, root);
	}
	
	private static void saveBookmark(ContentResolver cr, RootBookmarkFolder tunnyRoot, TreeItem item) throws IOException {
		if(item instanceof BookmarkFolder) {
			BookmarkFolder f = (BookmarkFolder)item;
			// Finds the folder at the same path in the mirror, creating any missing path segments
			// there.
			BookmarkFolder folder = tunnyRoot.getOrCreateSubFolder(f.getPath());
			// folders not yet stored in the Tunny provider still have id -1
			if((folder.getParent() != null) && (-1 == folder.getParentId())) {
				// The parent has to be stored before the folder because addFolderToTunnyBrowser
				// writes folder.getParentId() into the parent column.
				addFolderToTunnyBrowser(cr, (BookmarkFolder)folder.getParent());
			}
			if(-1 == folder.getId()) {
				addFolderToTunnyBrowser(cr, folder);
			}
			// Copies the provider id onto the source folder so that its bookmarks, read through
			// getFolderId in addBookmarkToTunnyBrowser, are filed in the provider's folder.
			f.setId(folder.getId());
			ArrayList<TreeItem> childs = f.getChilds();
			for(TreeItem child : childs) {
				saveBookmark(cr, tunnyRoot, child);
			}
		}else if(item instanceof BookmarkData) {
			BookmarkData bookmark = (BookmarkData)item;
			addBookmarkToTunnyBrowser(cr, bookmark);
		}
	}

	public static void saveBookmarksToFile(RootBookmarkFolder root, File file) throws IOException {
		NetscapeBookmark.save(root, file);
	}
	
	public static RootBookmarkFolder loadBookmarksFromFile(File file) throws IOException {
		NetscapeBookmark netscapeBookmark = new NetscapeBookmark(file.getPath());
		return netscapeBookmark.load();
	}

	/**
	 * Upserts one bookmark keyed by exact URL. If the first matching row has bookmark 0, it is
	 * promoted in place with the new title and created time. If that row is already a bookmark,
	 * every matching row with the same title has its created time refreshed. A new row is inserted
	 * only when nothing was updated.
	 */
	private static void addBookmarkToSystemBrowser(ContentResolver cr, BookmarkData bookmark) { // no folder support
		long created = bookmark.getCreated();
		
		// A zero created time counts as unknown and is replaced by the current time in
		// milliseconds.
		if (0 == created) {
			created = new Date().getTime();
		}

		String title = bookmark.getTitle();
		String url = bookmark.getUrl();
		SELECTION_ARGS[0] = url;
		boolean needToInsert = true;
		Cursor c;

		
		try {
			c  = cr.query(Browser.SYSTEM_BOOKMARKS_URI, PROJECTION, WHERE_CLAUSE,
					SELECTION_ARGS, null);
		} catch (SQLiteException e) {
			return;
		}

		ContentValues map = new ContentValues();
		if (c.moveToFirst()) {
			if (c.getInt(c.getColumnIndexOrThrow("bookmark")) == 0) {
				map.put("created", Long.valueOf(created));
				map.put("title", title);
				map.put("bookmark", Integer.valueOf(1));
				int id = c.getInt(0);
				cr.update(Browser.SYSTEM_BOOKMARKS_URI, map, "_id = " + id, null);
				needToInsert = false;
			} else {
				int N = c.getCount();
				for (int i = 0; i < N; i++) {
					c.moveToPosition(i);
					String t = c.getString(c.getColumnIndexOrThrow("title"));
					if (t.equals(title)) {
						map.put("created", Long.valueOf(created));
						int id = c.getInt(0);
						cr.update(Browser.SYSTEM_BOOKMARKS_URI, map, "_id = " + id, null);
						needToInsert = false;
					}
				}
			}
		}
		if(needToInsert == true) { 
				map.put("title", title);
				map.put("url", url);
				map.put("created", Long.valueOf(created));
				map.put("bookmark", Integer.valueOf(1));
				map.put("date", Integer.valueOf(0));
				int visits = 0;
				// Column 5 is visits in PROJECTION, read from whatever row the cursor is on, which
				// after the title loop is the last matching row; with no rows the new bookmark
				// starts at 0 + 3 = 3.
				if (c.getCount() > 0) {
					visits = c.getInt(5);
				}
				map.put("visits", Integer.valueOf(visits + 3));
				cr.insert(Browser.SYSTEM_BOOKMARKS_URI, map);
		}
		c.close();
	}
	
	/**
	 * Same upsert as addBookmarkToSystemBrowser with the branches swapped: an empty result or a
	 * first row already flagged as a bookmark goes to the title scan and possible insert, and only
	 * a first row with bookmark 0 is promoted. Query exceptions are not caught here.
	 */
	private static void addBookmarkToDolphinBrowser(ContentResolver cr, BookmarkData bookmark) { // no folder support
		long created = bookmark.getCreated();
		
		if (0 == created) {
			created = new Date().getTime();
		}

		String title = bookmark.getTitle();
		String url = bookmark.getUrl();
		SELECTION_ARGS[0] = url;
		Cursor c = cr.query(Browser.DOLPHIN_BOOKMARKS_URI, PROJECTION, WHERE_CLAUSE,
				SELECTION_ARGS, null);

		ContentValues map = new ContentValues();
		if (!c.moveToFirst() || c.getInt(c.getColumnIndexOrThrow("bookmark")) != 0) {
			int N = c.getCount();
			boolean needToInsert = true;
			for (int i = 0; i < N; i++) {
				c.moveToPosition(i);
				String t = c.getString(c.getColumnIndexOrThrow("title"));
				if (t.equals(title)) {
					map.put("created", Long.valueOf(created));
					int id = c.getInt(0);
					cr.update(Browser.DOLPHIN_BOOKMARKS_URI, map, "_id = " + id, null);
					needToInsert = false;
				}
			}

			if (needToInsert) {
				map.put("title", title);
				map.put("url", url);
				map.put("created", Long.valueOf(created));
				map.put("bookmark", Integer.valueOf(1));
				map.put("date", Integer.valueOf(0));
				int visits = 0;
				if (N > 0) {
					visits = c.getInt(5);
				}
				map.put("visits", Integer.valueOf(visits + 3));
				cr.insert(Browser.DOLPHIN_BOOKMARKS_URI, map);
			}
		} else {
			map.put("created", Long.valueOf(created));
			map.put("title", title);
			map.put("bookmark", Integer.valueOf(1));
			int id = c.getInt(0);
			cr.update(Browser.DOLPHIN_BOOKMARKS_URI, map, "_id = " + id, null);
		}
		c.close();
	}
	
	/**
	 * Inserts the folder under its parent's id, then stores on the folder the id parsed from the
	 * last segment of the returned Uri. A non-numeric segment throws NumberFormatException and a
	 * null Uri throws NullPointerException.
	 */
	private static void addFolderToTunnyBrowser(ContentResolver cr, BookmarkFolder folder) {
		int parentId = folder.getParentId();
		String title = folder.getTitle();
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("parent", Integer.valueOf(parentId));
		Uri uri = cr.insert(Browser.TUNNY_FOLDERS_URI, values);
		int id = Integer.parseInt(uri.getLastPathSegment());
		folder.setId(id);
	}
	
	/**
	 * Rebuilt on each call with two or four entries to match whichever where clause is used.
	 */
	private static String[] TUNNY_SELECTION_ARGS;
	private static final String TUNNY_WHERE_CLAUSE_SECURE = "url = ? OR url = ?";
	private static final String TUNNY_WHERE_CLAUSE = "url = ? OR url = ? OR url = ? OR url = ?";
	private static void addBookmarkToTunnyBrowser(ContentResolver cr, BookmarkData bookmark) { 
		long created = bookmark.getCreated();
		
		if (0 == created) {
			created = new Date().getTime();
		}

		String title = bookmark.getTitle();
		String url = bookmark.getUrl();
		int folder = bookmark.getFolderId();
		
		// Unsaved (-1) and root folder ids are both stored as OTHER_BOOKMARKS_ID.
		if (-1 == folder || folder == Browser.ROOT_FOLDER_ID) {
			folder = Browser.OTHER_BOOKMARKS_ID;
		}
		
		boolean secure = false;
		String compareString = url;
		
		// strip the scheme so that the lookup also matches variants with and without it
		if (compareString.startsWith("http://")) {
			compareString = compareString.substring(7);
		}
		else if (compareString.startsWith("https://"))
		{
			compareString = compareString.substring(8);
			secure = true;
		}
		
		if (compareString.startsWith("www."))
		{
			compareString = compareString.substring(4);
		}

		Cursor c;
		if (secure)
		{
			TUNNY_SELECTION_ARGS = new String[2];
			TUNNY_SELECTION_ARGS[0] = "https://" + compareString;
			TUNNY_SELECTION_ARGS[1] = "https://www." + compareString;	
		}
		else
		{
			TUNNY_SELECTION_ARGS = new String[4];
			TUNNY_SELECTION_ARGS[0] = compareString;
			TUNNY_SELECTION_ARGS[1] = "www." + compareString;
			TUNNY_SELECTION_ARGS[2] = "http://" + compareString;
			TUNNY_SELECTION_ARGS[3] = "http://" + TUNNY_SELECTION_ARGS[1]; 
		}
		
		c = cr.query(Browser.TUNNY_BOOKMARKS_URI, Browser.HISTORY_PROJECTION, secure ? TUNNY_WHERE_CLAUSE_SECURE : TUNNY_WHERE_CLAUSE,
				TUNNY_SELECTION_ARGS, null);
		
		ContentValues map = new ContentValues();
		// The first branch handles no match, or a first row that is already a bookmark. The else
		// branch promotes a first row with bookmark 0 into the target folder.
		if (!c.moveToFirst() || c.getInt(Browser.HISTORY_PROJECTION_BOOKMARK_INDEX) != 0) {
			boolean needToInsert = true;
			int N = c.getCount();
			// Only the first row already in the target folder is updated, refreshing its created
			// time, _order and title.
			for (int i = 0; i < N; i++) {
				c.moveToPosition(i);
				int f = c.getInt(Browser.HISTORY_PROJECTION_FOLDER_INDEX);
				if (folder == f) {
					needToInsert = false;
					map.put("created", Long.valueOf(created));
					map.put("_order", Long.valueOf(created));
					map.put("title", title);
					map.put("folder", Integer.valueOf(folder));
					int id = c.getInt(Browser.HISTORY_PROJECTION_ID_INDEX);
					cr.update(Browser.TUNNY_BOOKMARKS_URI, map, "_id = " + id, null);
					break;
				}
			}
			boolean unfiled = false;
			// Records whether some matching row already sits in ROOT_FOLDER_ID, so a later call
			// for the same URL does not add a second root-level copy.
			for (int i = 0; i < N; i++) {
				c.moveToPosition(i);
				if (Browser.ROOT_FOLDER_ID == c.getInt(Browser.HISTORY_PROJECTION_FOLDER_INDEX)) {
					unfiled = true;
				}
			}
			if(needToInsert == true) { // bookmark not found in the target folder
				map.put("title", title);
				map.put("url", url);
				map.put("created", Long.valueOf(created));
				map.put("_order", Long.valueOf(created));
				map.put("folder", Integer.valueOf(folder));
				map.put("bookmark", Integer.valueOf(1));
				map.put("date", Integer.valueOf(0));
				int visits = 0;
				// The visit count comes from the row the cursor last moved to, which is the last
				// matching row after the loops; the new row starts at that count plus 3.
				if (N > 0) {
					visits = c.getInt(Browser.HISTORY_PROJECTION_VISITS_INDEX);
				}
				map.put("visits", Integer.valueOf(visits + 3));
				cr.insert(Browser.TUNNY_BOOKMARKS_URI, map);
			}
			else if (!unfiled) { // also write a copy that is not in a folder, once
				// This copy is written without a visits column, unlike the insert above.
				ContentValues unfiledMap = new ContentValues();
				unfiledMap.put("title", title);
				unfiledMap.put("url", url);
				unfiledMap.put("created", Long.valueOf(created));
				unfiledMap.put("_order", Long.valueOf(created));
				unfiledMap.put("folder", Integer.valueOf(Browser.ROOT_FOLDER_ID));
				unfiledMap.put("bookmark", Integer.valueOf(1));
				unfiledMap.put("date", Integer.valueOf(0));
				cr.insert(Browser.TUNNY_BOOKMARKS_URI, unfiledMap);
			}
		} else { // turn the existing entry into a bookmark
			map.put("created", Long.valueOf(created));
			map.put("_order", Long.valueOf(created));
			map.put("title", title);
			map.put("bookmark", Integer.valueOf(1));
			map.put("folder", Integer.valueOf(folder));
			int id = c.getInt(Browser.HISTORY_PROJECTION_ID_INDEX);
			cr.update(Browser.TUNNY_BOOKMARKS_URI, map, "_id = " + id, null);
		}
		c.close();
	}

}
