/*
 * Entry screen that either forwards to MainActivity when the browser matching the platform level
 * is installed, or shows a single button. The launch extra "back" (default true) controls
 * auto-forwarding. A launch with the extra false shows a button that closes the screen. When no
 * browser is found and forwarding is on, the button opens a market search instead.
 */
package mobi.rentanix.BookmarkPlugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import mobi.rentanix.BookmarkPlugin.util.MenuHelper;

public class ViewerActivity extends Activity implements View.OnClickListener{
    
    private Button mDownloadButton;
    public static final boolean CHANGE_BUTTON_NO = false;
    public static final boolean CHANGE_BUTTON_YES= true;
    /**
     * Static, so it is shared by every instance; onCreate resets it on each creation and onClick
     * reads whichever value was written last.
     */
    private static boolean if_change_button=CHANGE_BUTTON_NO;
    public final static String IF_AUTO_JUMP="back";
    public final static boolean AUTO_JUMP_YES = true;
    public final static boolean AUTO_JUMP_NO = false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        boolean if_auto_jump = AUTO_JUMP_YES;
        if_change_button = CHANGE_BUTTON_NO;
    	Intent intent =this.getIntent();
    	if(intent!=null){
    		// A missing extra counts as true. Any non-null launch intent switches the button to
    		// its "done" role unless the browser check below turns it back.
    		if_auto_jump = intent.getBooleanExtra(IF_AUTO_JUMP, AUTO_JUMP_YES);
    		if_change_button = CHANGE_BUTTON_YES;
    	}
    	if(if_auto_jump){
    		if(isTunnyBrowserInstalled()){
    			startMainActivity();
    			// finish() does not end onCreate, so the layout and button below are still set up
    			// before the activity closes.
    			finish();
    		}else{
    			// No matching browser was found, so the button offers the download instead of
    			// closing the screen.
    			if_change_button = CHANGE_BUTTON_NO;
    		}
    	}
    	
        setContentView(R.layout.vieweracitivy);
        MenuHelper.setMenuTheme(this, R.style.IconMenu, R.style.ExpandedMenu);
        mDownloadButton = (Button)findViewById(R.id.downloadButton);
        if(if_change_button){
        	mDownloadButton.setText(R.string.done);
        }else{
        	mDownloadButton.setText(R.string.download_button);
        }
        mDownloadButton.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
    	if(mDownloadButton == v){
    		if(if_change_button){
    			finish();
    		}else{
    			downloadTunnyBrowser();
    		}
    	}
    }
    
    private void startMainActivity(){
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
    }
    
    protected void downloadTunnyBrowser(){
    	 try {
    		 // Uses the same platform split as isTunnyBrowserInstalled: level 5 or higher targets
    		 // TUNNY_PACKAGE_NAME, lower levels target DOLPHIN_PACKAGE_NAME.
    		 if(Utilities.isEclairOrHigher()){
    			 if(!Utilities.isTunnyInstalled(this)){
    				 Utilities.installTunny(this);
    			 }
    		 }else{
    			 if(!Utilities.isDolphinInstalled(this)){
    				 Utilities.installDolphin(this);
    			 }
    		 }
         } catch (Exception e) {
             Toast.makeText(this, "Market application donot installed", Toast.LENGTH_LONG).show();
         }
    }
    
    /**
     * True when the package chosen by the platform level is installed, for example
     * TUNNY_PACKAGE_NAME on level 5 or higher.
     */
    private boolean isTunnyBrowserInstalled(){
    	boolean installed = false ;
    	if(Utilities.isEclairOrHigher()){
    		if(Utilities.isTunnyInstalled(this)){
    			installed = true ;
    		}
		}else{
			if(Utilities.isDolphinInstalled(this)){
				installed = true;
			}
		}
    	return installed;
    }
}
