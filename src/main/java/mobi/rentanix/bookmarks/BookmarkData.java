/*
 * Holds one bookmark or history entry as a leaf of the TreeItem tree. Its folder path and folder
 * id come from the parent BookmarkFolder, and BookmarkManager fills these objects from provider
 * cursors and reads them back when writing.
 */
package mobi.rentanix.bookmarks;

import java.util.Comparator;

public class BookmarkData extends TreeItem {

	/**
	 * Values stored in mType; a new instance starts as TYPE_BOOKMARK.
	 */
	public static final int TYPE_HISTORY = 0;
	
	public static final int TYPE_BOOKMARK = 1;
	
	public static final int TYPE_READ_LATER_BOOKMARK = 2;
	
	public static final String LABEL_SEP = ",";

	private String mTitle = null;
	private String mUrl = null;
	private String mLabel = null;
	private long mCreated = 0L;
	private int mType = TYPE_BOOKMARK;
	private int mVisit = 0;
	private byte[] mFavicon;
	private byte[] mTouchIcon;
	
	public BookmarkData() {
		
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public byte[] getFavicon() {
		return mFavicon;
	}
	
	public void setFavicon(byte[] favicon) {
		mFavicon = favicon;
	}
	
	public byte[] getTouchIcon() {
		return mTouchIcon;
	}
	
	public void setTouchIcon(byte[] touchIcon) {
		mTouchIcon = touchIcon;
	}
	
	public String getUrl() {
		return mUrl;
	}
	
	public void setUrl(String url) {
		mUrl = url;
	}
	
	/**
	 * Casts the parent to BookmarkFolder, so this throws when the item has no parent; toString
	 * checks for a null parent before calling it.
	 */
	public String getFolder() {
		return ((BookmarkFolder)getParent()).getPath();
	}
	
	public int getFolderId() {
		return getParentId();
	}
	
	public String getLabel() {
		return mLabel;
	}
	
	public void setLabel(String label) {
		mLabel = label;
	}
	
	public long getCreated() {
		return mCreated;
	}
	
	public void setCreated(long created) {
		mCreated = created;
	}
	
	public int getType() {
		return mType;
	}
	
	public void setType(int type) {
		mType = type;
	}
	
	public int getVisit() {
		return mVisit;
	}
	
	public void setVisit(int visit) {
		mVisit = visit;
	}
	
	/**
	 * Orders by folder path string, so every compared item needs a BookmarkFolder parent.
	 */
	public static class FolderComparator implements Comparator<BookmarkData> {
		public int compare(BookmarkData object1, BookmarkData object2) {
			return object1.getFolder().compareTo(object2.getFolder());
		}
	}
	
	public String toString() {
		return getTitle() + ";" + mUrl + ";" + (getParent() == null ? null : getFolder());
	}

	/**
	 * The copy gets the id and scalar fields but not the icons, and it has no parent, so getFolder
	 * on it fails until it is added to a folder.
	 */
	public BookmarkData copy() {
		BookmarkData copy = new BookmarkData();
		copy.setTitle(getTitle());
		copy.mUrl = mUrl;
		copy.mLabel = mLabel;
		copy.mCreated = mCreated;
		copy.mType = mType;
		copy.mVisit = mVisit;
		copy.setId(getId());
		return copy;
	}

}
