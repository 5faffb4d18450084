package mobi.rentanix.bookmarks;

import java.util.ArrayList;

public class TreeItem {
	private TreeItem mParent;
	private ArrayList<TreeItem> mChilds = new ArrayList<TreeItem>( );
	private int mSubFolderCount = 0;
	private int mId = -1;

	public TreeItem getParent( )
	{
		return mParent;
	}

	public ArrayList<TreeItem> getChilds( )
	{
		return mChilds;
	}
	
	/**
	 * Get this item's id
	 */
	public int getId()
	{
		return mId;
	}
	
	/**
	 * Set this item's id
	 */
	public void setId(int id)
	{
		mId = id;
	}

	/**
	 * Get the parent's id
	 */
	public int getParentId()
	{
		// Throws NullPointerException for an item with no parent, such as the root.
		return getParent().getId( );
	}

	/**
	 * Get a child of this object at the given index
	 * 
	 * @param index
	 *            - position in the list of children
	 * @return the child at that position
	 * 
	 */
	public TreeItem getChild( int index )
	{
		return mChilds.get( index );
	}

	/**
	 * Adds a child at the end of this list if the argument is a folder
	 * otherwise, adds it at the start of the list.
	 * 
	 * @param item
	 *            - tree item to add
	 */
	public void addChild( TreeItem item )
	{
		// Set before insertion so getParent can lead back to this folder when loading closes it.
		item.mParent = this;

		if ( item instanceof BookmarkFolder )
		{
			mChilds.add( item );
			mSubFolderCount++;
		}
		else
		{
			// Bookmarks go to the front, so they end up in reverse order of adding, while folders
			// keep adding order.
			mChilds.add( 0, item );
		}
	}

	/**
	 * Removes a child from this object
	 * 
	 * @param item
	 *            tree item child to remove
	 */
	public void removeChild( TreeItem item )
	{
		item.mParent = null;
		mChilds.remove( item );
	}

	/**
	 * Removes a item from its parent
	 */
	public void removeFromParent( )
	{
		if ( mParent != null )
		{
			mParent.removeChild( this );
		}
	}
}
