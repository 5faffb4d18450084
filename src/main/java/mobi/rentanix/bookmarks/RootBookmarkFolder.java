package mobi.rentanix.bookmarks;

public class RootBookmarkFolder extends BookmarkFolder
{
	public RootBookmarkFolder()
	{
		super("");
		// The root gets id 0, unlike the default -1 of other items.
		setId(0);
	}
}
