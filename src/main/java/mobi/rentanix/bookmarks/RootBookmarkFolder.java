package mobi.rentanix.bookmarks;

import rentanix.provider.Browser;

public class RootBookmarkFolder extends BookmarkFolder
{
	public RootBookmarkFolder()
	{
		super("");
		// The root gets the browsers' root folder id, unlike the default -1 of other items.
		setId(Browser.ROOT_FOLDER_ID);
	}
}
