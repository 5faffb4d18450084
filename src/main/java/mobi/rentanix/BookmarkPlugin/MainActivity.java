/*
 * Builds a three-tab screen whose tabs each host another activity. Export and import both run
 * BookmarksToSdActivity and differ only in the EXTRA_IMPORT extra, and the sync tab runs
 * ModifyGoogleAccount.
 */
package mobi.rentanix.BookmarkPlugin;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

public class MainActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TabHost tabHost = getTabHost();
		
		Resources res = getResources(); // Resource object to get Drawables
		// Setup Intent for each tab
		Intent exportIntent = new Intent(this, BookmarksToSdActivity.class);
		
		tabHost.addTab((tabHost.newTabSpec("export"))
				.setIndicator(getString(R.string.string_export),
						res.getDrawable(R.drawable.btn_export_bg))
				.setContent(exportIntent));
		

		
		Intent importIntent = new Intent(this,BookmarksToSdActivity.class);
		
		// Only the import intent carries this flag set to true; the export intent has no extra.
		importIntent.putExtra(BookmarksToSdActivity.EXTRA_IMPORT,true);
		tabHost.addTab((tabHost.newTabSpec("import"))
				.setIndicator(getString(R.string.string_import),
						res.getDrawable(R.drawable.btn_import_bg))
				.setContent(importIntent));


        // The sync tab opens the account screen, not GoogleBKSync directly.
        Intent syncIntent = new Intent(this,ModifyGoogleAccount.class);
        tabHost.addTab((tabHost.newTabSpec("sync"))
                .setIndicator(getString(R.string.string_sync),
                        res.getDrawable(R.drawable.googlebksync_title_icon))
                .setContent(syncIntent));
		
	}

}
