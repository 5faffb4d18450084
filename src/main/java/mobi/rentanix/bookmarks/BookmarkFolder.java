/*
 * Models a folder node in the bookmark tree, named by a slash-separated path that each child
 * extends with its own title. getOrCreateSubFolder walks or grows the tree by path, newSubFolder
 * attaches folders whose ids are already known, and findSubFolder searches the subtree by id.
 * BookmarkManager uses these to mirror a provider's folder table, and equality compares paths
 * only.
 */
package mobi.rentanix.bookmarks;

import android.text.TextUtils;

import java.util.ArrayList;

public class BookmarkFolder extends TreeItem {
	
	public static final String FOLDER_SEP = "/"; 
	private String mTitle;
	private final String mPath;

	public BookmarkFolder(String title, String folder) {
		mTitle = title;
		mPath = folder;
	}
	
	public BookmarkFolder(String folder) {
		mTitle = getTitleFromPath(folder);
		mPath = folder;
	}
	
	/**
	 * Resolves the path one segment at a time: a leading separator is dropped, the first segment
	 * is found or created among direct child folders, and the rest, which still starts with a
	 * separator, is passed to that child. For "a/b" from a folder at "/x" it finds or creates "a"
	 * at "/x/a", then "b" at "/x/a/b". A null or empty path returns this folder.
	 */
	public BookmarkFolder getOrCreateSubFolder(String path) {
		if(TextUtils.isEmpty(path)) {
			return this;
		}
		
		if(path.startsWith(FOLDER_SEP)) {
			path = path.substring(1);
		}
		
		String[] root_path = path.split(FOLDER_SEP);
		if(root_path.length > 1) {
			BookmarkFolder folder = getOrCreateSubFolder(root_path[0]);
			return folder.getOrCreateSubFolder(path.substring(root_path[0].length()));
		}
		
		ArrayList<BookmarkFolder> childs = getSubFolders();
		for(BookmarkFolder child : childs) {
			// Matching is by exact, case-sensitive title, and the first match wins when titles
			// repeat.
			if(child.mTitle.equals(path)) {
				return child;
			}
		}
		
		String folder = new StringBuilder(String.valueOf(mPath)).append(FOLDER_SEP).append(path).toString();
		BookmarkFolder newFolder = new BookmarkFolder(path, folder);
		addChild(newFolder);
		return newFolder;
	}
	
	/**
	 * Used when the id is already known, as with provider rows; it never checks for an existing
	 * child with the same name.
	 */
	public BookmarkFolder newSubFolder(int id, String name) {
		String folderName = new StringBuilder(String.valueOf(mPath)).append(FOLDER_SEP).append(name).toString();
		BookmarkFolder newFolder = new BookmarkFolder(name, folderName);
		newFolder.setId(id);
		addChild(newFolder);
		return newFolder;
	}
	
	/**
	 * Depth-first search that includes this folder itself; returns null when no folder in the
	 * subtree has the id.
	 */
	public BookmarkFolder findSubFolder(int id) {
		if(id == getId()){
			return this;
		}else {
			ArrayList<BookmarkFolder> childs = getSubFolders();
			for(BookmarkFolder child : childs) {
				BookmarkFolder folder = child.findSubFolder(id);
				if(folder != null) {
					return folder;
				}
			}
		}
		return null;
	}
	
	public String getPath() {
		return mPath;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public static String getTitleFromPath(String path) {
		if(path != null) {
			int end = path.lastIndexOf(FOLDER_SEP);
			if(end != -1) {
				path = path.substring(end);
			}
		}
		return path;
	}
	
	/**
	 * Returns everything before the last separator, or null when there is none; "/a/b" gives "/a"
	 * and "/a" gives the empty string.
	 */
	public static String getParentFolder(String path) {
		if(path != null) {
			int end = path.lastIndexOf(FOLDER_SEP);
			if(end == -1) {
				path = null;
			}else {
				path = path.substring(0, end);
			}
		}
		return path;
	}
	
	/**
	 * Filters direct children only; a null child list yields an empty list, and the returned list
	 * is newly built, so adding to it leaves the tree unchanged.
	 */
	public ArrayList<BookmarkFolder> getSubFolders() {
		ArrayList<BookmarkFolder> subFolders = new ArrayList<BookmarkFolder>();
		ArrayList<TreeItem> childs = getChilds();
		int count = (childs != null) ? childs.size() : 0;
		for(int i=0; i<count; i++) {
			TreeItem child = childs.get(i);
			if(child instanceof BookmarkFolder) {
				subFolders.add((BookmarkFolder)child);
			}
		}
		return subFolders;
	}
	
	public ArrayList<BookmarkData> getBookmarks() {
		ArrayList<BookmarkData> bookmarks = new ArrayList<BookmarkData>();
		ArrayList<TreeItem> childs = getChilds();
		int count = (childs != null) ? childs.size() : 0;
		for(int i=0; i<count; i++) {
			TreeItem child = childs.get(i);
			if(child instanceof BookmarkData) {
				bookmarks.add((BookmarkData)child);
			}
		}
		return bookmarks;
	}
	
	/**
	 * Folders at the same path are equal whatever their title or id.
	 */
	public boolean equals(Object obj) {
		return (obj == null || !(obj instanceof BookmarkFolder)) ? false : getPath().equals(((BookmarkFolder)obj).getPath());
	}
	
	public String toString() {
		return mPath;
	}

}
