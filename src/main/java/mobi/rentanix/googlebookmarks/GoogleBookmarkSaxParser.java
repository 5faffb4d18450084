/*
 * Turns a SAX stream of bookmarks XML into a list of BookmarkData. startElement opens a new list
 * at "bookmarks" and a new item at "bookmark", then pushes each tag onto a stack with a fresh text
 * buffer. characters fills that buffer, and endElement pops the tag and copies the text into the
 * current item. The item joins the list when its bookmark element closes, and getBookmarks reads
 * the list after parsing.
 */
package mobi.rentanix.googlebookmarks;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import mobi.rentanix.bookmarks.BookmarkData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GoogleBookmarkSaxParser extends DefaultHandler {
	
	private List<BookmarkData> mBookmarks;
	
	private BookmarkData mItem;
	
	Stack<String> mTags;
	
	StringBuilder mBuffer;
	

	public GoogleBookmarkSaxParser() {
		mTags = new Stack<String>();
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
				
		String s = new String(ch, start, length);
		if(s.length() > 0) {			
			// One element's text can arrive in several chunks, so it is appended rather than
			// replaced.
			mBuffer.append(s);
		}
		
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
	
		String tag = mTags.pop();
		
		// Closing the outermost element empties the stack, so the root's end tag stores nothing.
		if (mTags.size() == 0) {
			return;
		}
		
		String value = mBuffer.toString();
		
		if ("title".equals(tag)) {
			Log.e("water", "title = " + value);
			mItem.setTitle(value);
		} else if ("url".equals(tag)) {
			Log.e("water", "url = "+value);
			mItem.setUrl(value);
		} else if ("label".equals(tag)) {
			// Labels build a comma-wrapped list: labels "a" then "b" give ",a," then ",a,b,".
			if (TextUtils.isEmpty(mItem.getLabel())) {
				mItem.setLabel(",");
			}
			mItem.setLabel(mItem.getLabel() + value + ",");
		} else if ("timestamp".equals(tag)) {
			// Long.valueOf throws NumberFormatException on non-numeric text; 1300000000000000
			// becomes 1300000000000 after the division.
			mItem.setCreated(Long.valueOf(value) / 1000);
		} else if ("bookmark".equals(tag)) {
			mBookmarks.add(mItem);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
	
		if ("bookmarks".equals(localName)) {
			mBookmarks = new ArrayList<BookmarkData>();
		} else if ("bookmark".equals(localName)) {
			mItem = new BookmarkData();	
		}
		
		mTags.push(localName);
		// The buffer is replaced at each element start, so a closing tag sees only text that came
		// after the most recent opening tag.
		mBuffer = new StringBuilder();
	}

	public List<BookmarkData> getBookmarks() {
		return mBookmarks;
	}
}
