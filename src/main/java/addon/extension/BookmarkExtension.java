/*
 * Presents the add-on to the browser's extension interface. Its title, description and icon come
 * from the add-on's own resources, read through the context given at construction. The lifecycle
 * callbacks do nothing.
 */
package addon.extension;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dolphin.browser.extensions.IBaseExtension;

import mobi.rentanix.BookmarkPlugin.R;

public class BookmarkExtension implements IBaseExtension {

	/**
	 * The getters read resources through this context and fail if it is null, so a non-null
	 * context must be passed in.
	 */
	private Context mAddonContext = null;
	public BookmarkExtension(Context aContext) {
		mAddonContext = aContext;
	}
	
	@Override
	public CharSequence getExtensionDescription() {

		// The description reuses the app name string, so it always matches the title.
		return mAddonContext.getResources().getString(R.string.app_name);
	}

	@Override
	public Drawable getExtensionIcon() {

		return mAddonContext.getResources().getDrawable(R.drawable.ic_launcher);
	}

	@Override
	public CharSequence getExtensionTitle() {
		return mAddonContext.getResources().getString(R.string.app_name);
	}

	@Override
	public void onCreateHandler() {

	}

	@Override
	public void onDisable() {

	}

	@Override
	public void onEnable() {

	}

	@Override
	public boolean onExtensionClick(Context aContext) {
		return false;
	}

	@Override
	public void refreshConfig() {

	}

}
