package mobi.rentanix.bookmarks;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rentanix.provider.Browser;

public class NetscapeBookmark {
	private final String mPath;
	private String mHtml;
	private static final String TAG = "NetscapeBookmark";
	private static final String DL = "<DL>";
	private static final String END_DL = "</DL>";
	private static final String DT = "<DT>";
	private static final int ITEM_TYPE_DL = 1;
	private static final int ITEM_TYPE_DT = 2;
	private static final int ITEM_TYPE_H3 = 3;
	private static final int ITEM_TYPE_END_DL = 4;
	private static final String ITEM_END = ">";
	private static final String H3 = "<H3";
	private static final String ITEM_START = "<";
	private static final String HREF = "HREF=\"";
	private static final String QUOTATION = "\"";
	private static final String ADD_DATE = "ADD_DATE=\"";
	private static final int ADD_DATE_LENGTH = ADD_DATE.length();
	private static final int HREF_LENGTH = HREF.length();
	private static final int H3_LENGTH = H3.length();
	private static final int DT_LENGTH = DT.length();

	private static final String FILE_HEAD = "<!DOCTYPE NETSCAPE-Bookmark-file-1>\n"
			+ "<!-- This is an automatically generated file.\n"
			+ "It will be read and overwritten.\n"
			+ "Do Not Edit! -->\n"
			+ "<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n"
			+ "<TITLE>Bookmarks</TITLE>\n"
			+ "<H1>Bookmarks</H1>\n"
			+ "<DL><p>\n";

	private Stack<Node> mStack;
	private int mCurrentPosition;

	class Node {
		int type = ITEM_TYPE_DL;
		String name = "";
		String url = "";
		int index = 0;
		long date = 0;

		public String toString() {
			return String.format("[%s,%s]", name, url);
		}
	}

	NetscapeBookmark(String path) {
		mPath = path;
	}

	private boolean hasNextElement() {
		int posDL = mHtml.indexOf(DL, mCurrentPosition);
		int posDT = mHtml.indexOf(DT, mCurrentPosition);
		int posEnd = mHtml.indexOf(END_DL, mCurrentPosition);

		int current;
		if (posDL == -1 && posDT == -1 && posEnd == -1)
			return false;
		else {
			if (posDL != -1)
				current = posDL;
			else if (posDT != -1)
				current = posDT;
			else
				current = posEnd;
		}

		if (posDL != -1) {
			if (current > posDL)
				current = posDL;
		}
		if (posDT != -1) {
			if (current > posDT)
				current = posDT;
		}
		if (posEnd != -1) {
			if (current > posEnd)
				current = posEnd;
		}

		Node node = new Node();
		if (current == posDL) {
			mCurrentPosition = posDL + 1;
			node.type = ITEM_TYPE_DL;
		} else if (current == posDT) {
			mCurrentPosition = posDT + 1;
			int nameStart = mHtml.indexOf(ITEM_END, posDT + DT_LENGTH + 1);
			int nameEnd = mHtml.indexOf(ITEM_START, posDT + DT_LENGTH + 1);

			if (nameStart < 0 || nameStart > nameEnd) {
				return false;
			}

			if (nameEnd > mHtml.length()) {
				return false;
			}
			String title = mHtml.substring(nameStart + 1, nameEnd);

			if (!mHtml.regionMatches(posDT + DT_LENGTH, H3, 0, H3_LENGTH)) {

				int hrefStart = mHtml.indexOf(HREF, posDT + HREF_LENGTH + 1);
				String url = null;
				if (hrefStart != -1) {
					int hrefEnd = mHtml.indexOf(QUOTATION, hrefStart
							+ HREF_LENGTH + 1);
					if (hrefEnd < nameEnd) {
						url = mHtml.substring(hrefStart + HREF_LENGTH, hrefEnd);
					}
				}
				
				Pattern p = Pattern.compile(ADD_DATE + "[\\s\\S]*?"+QUOTATION);
				Matcher m = p.matcher(mHtml).region(posDT, nameStart);
				while(m.find()){
					String s = m.group();
					int start = ADD_DATE_LENGTH;
					int end = s.length() - 1;
					long date = Long.parseLong(s.substring(start,end));
					
					node.date = date;
				}

				node.name = title;
				node.url = url;
				node.type = ITEM_TYPE_DT;

			} else {
				node.name = title;
				node.type = ITEM_TYPE_H3;
			}
		} else if (current == posEnd) {
			mCurrentPosition = posEnd + 1;
			node.type = ITEM_TYPE_END_DL;
		}
		node.index = mStack.size();
		mStack.push(node);

		return true;
	}

	private RootBookmarkFolder createBookmarks() {
		RootBookmarkFolder root = new RootBookmarkFolder();

		int size = mStack.size();
		BookmarkFolder curFolder = root;

		for (int i = 0; i < size; i++) {
			Node node = mStack.get(i);
			switch (node.type) {
			case ITEM_TYPE_DT:
				BookmarkData bd = new BookmarkData();
				bd.setCreated(node.date);
				bd.setTitle(node.name);
				bd.setUrl(node.url);
				curFolder.addChild(bd);
				break;
			case ITEM_TYPE_H3:
				curFolder = curFolder.getOrCreateSubFolder(node.name);
				break;
			case ITEM_TYPE_END_DL:
				curFolder = (BookmarkFolder) curFolder.getParent();
				break;
			default:
				break;
			}
		}
		return root;
	}

	private void loadHtml() throws IOException {
		mHtml = null;
		if (mPath != null) {
			mHtml = readTextFile(new File(mPath));
		}
	}

	private String readTextFile(File file) throws IOException {
		InputStream input = new FileInputStream(file);
		try {
			ByteArrayOutputStream contents = new ByteArrayOutputStream();
			byte[] data = new byte[1024];
			int len;

			do {
				len = input.read(data);
				if (len > 0) {
					contents.write(data, 0, len);
				}
			} while (len == data.length);

			return contents.toString();
		} finally {
			input.close();
		}
	}

	/**
	 * Parses the bookmark file and returns a root folder holding its contents.
	 * 
	 * @return root node
	 * @throws IOException
	 */
	public RootBookmarkFolder load() throws IOException {
		loadHtml();
		mStack = new Stack<Node>();
		while (hasNextElement())
			;
		return createBookmarks();
	}

	public void save(TreeItem bookmarkTree, String file) throws IOException {
		save(bookmarkTree, new File(file));
	}

	public static void save(TreeItem bookmarkTree, File file)
			throws IOException {
		BufferedWriter writer = null;
		try {
			file.getParentFile().mkdirs();
			writer = new BufferedWriter(new FileWriter(file));
			saveBookmark(writer, bookmarkTree);
			writer.flush();
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
			throw ex;
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	private static void saveBookmark(BufferedWriter writer, TreeItem ti)
			throws IOException {
		if (ti instanceof RootBookmarkFolder) {
			writer.write(FILE_HEAD);
			ArrayList<TreeItem> childs = ti.getChilds();
			for (int i = 0; i < childs.size(); i++) {
				saveBookmark(writer, childs.get(i));
			}
			writer.write("</DL><p>\n");
		} else if (ti instanceof BookmarkFolder) {
			// the bookmarks bar is written as the personal toolbar folder
			if (Browser.BOOKMARKS_BAR_ID == ti.getId()) {
				writer.write("\t<DT><H3 ADD_DATE=\"0\" PERSONAL_TOOLBAR_FOLDER=\"true\">");
			} else {
				writer.write("\t<DT><H3 ADD_DATE=\"0\">");
			}

			writer.write(((BookmarkFolder) ti).getTitle());

			writer.write("</H3>\n\t<DL><p>\n");
			ArrayList<TreeItem> childs = ti.getChilds();
			for (int i = 0; i < childs.size(); i++) {
				saveBookmark(writer, childs.get(i));
			}
			writer.write("\t</DL><p>\n");
		} else if (ti instanceof BookmarkData) {
			BookmarkData bd = (BookmarkData) ti;
			writer.write("\t\t<DT><A HREF=\"" + bd.getUrl() + "\"" + " ADD_DATE="
					+ "\"" + bd.getCreated()  + "\"" + ">" + bd.getTitle()
					+ "</A>\n");
		}
	}
}
