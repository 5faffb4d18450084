/*
 * About screen that shows either a done button or a download button, never both. The choice
 * depends on whether getInstalledDolphinPackages returns an empty map. The download button opens
 * the market URL that generateMarketUrl builds for TUNNY_PACKAGE_NAME.
 */
package mobi.rentanix.BookmarkPlugin;

import addon.util.DolphinPackageUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.Map;

public class about extends Activity
{
    private Button doneButton;
    private Button mDownloadButton;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        doneButton = (Button)findViewById(R.id.cancelButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        mDownloadButton = (Button)findViewById(R.id.button_download);
        mDownloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = DolphinPackageUtils.generateMarketUrl(Utilities.TUNNY_PACKAGE_NAME);
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	            about.this.startActivity(i);
    	    	}
    	 });
        Map<?, ?> packageInfoList = DolphinPackageUtils.getInstalledDolphinPackages(this);
        // An empty map hides the done button and shows the download button; INVISIBLE keeps the
        // hidden button's space in the layout.
        if (packageInfoList.size() == 0) {
            doneButton.setVisibility(View.INVISIBLE);
            mDownloadButton.setVisibility(View.VISIBLE);
        }else{
        	doneButton.setVisibility(View.VISIBLE);
        	mDownloadButton.setVisibility(View.INVISIBLE);
        }
    }
}
