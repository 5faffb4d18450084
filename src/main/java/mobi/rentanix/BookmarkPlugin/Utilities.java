/*
 * Static helpers that check whether packages are installed, open a market search for a package,
 * report the platform level, and decide whether a license package is present. isPaid caches its
 * answer in two static flags. The first call scans the installed packages, and every later call in
 * the same process returns the cached value even if packages are added or removed afterwards.
 */
package mobi.rentanix.BookmarkPlugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import java.util.List;

import mobi.rentanix.BookmarkPlugin.util.SecurityUtil;

public class Utilities {

    public static final String DOLPHIN_PACKAGE_NAME = "com.rentanix.android.DolphinBrowser.Browser";
    public static final String TUNNY_PACKAGE_NAME  ="mobi.rentanix.TunnyBrowser";
    public static final String LICENSE_SEARCH_URL = "market://search?q=browser.dolphin.firefox.opera.chrome.fennec.license";
    public static final String LICENSE_PACKAGENAME_PREFIX = "browser.dolphin.firefox.opera.chrome.fennec.license";
    private static final String SIG = "B7:3B:C7:B7:B1:EA:31:D1:2D:EB:46:7F:B4:1E:CA:84";
    private static final int ECLAIR = 5;
    /**
     * Set to true once isPaid has finished its first scan, whether or not a license was found.
     */
    private static boolean sIsChecked = false;
    /**
     * Only ever set to true, and never reset after that.
     */
    private static boolean sIsPaid = false;

    //check whether the package had installed already
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        PackageManager pm = context.getPackageManager();
        // getPackageInfo with flags 0 throws NameNotFoundException for an absent package, so
        // reaching the next line means the package is installed; any other exception reaches the
        // caller.
        try {
            pm.getPackageInfo(packageName, 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isInstalled;
    }

    public static boolean isDolphinInstalled(Context context) {
        return isPackageInstalled(context, DOLPHIN_PACKAGE_NAME);
    }

    public static boolean isTunnyInstalled(Context context) {
        return isPackageInstalled(context, TUNNY_PACKAGE_NAME);
    }

    public static boolean isEclairOrHigher(){
        // Build.VERSION.SDK is a string, so it is parsed before the comparison; for example "4"
        // gives false and callers take the DOLPHIN_PACKAGE_NAME branch.
        return Integer.parseInt(Build.VERSION.SDK) >= ECLAIR;
    }

    //skip to the market to find dolphin market website
    public static void installDolphin(Context context) {
        // No exception is caught here, so a failure to start the market activity reaches the
        // caller; ViewerActivity.downloadTunnyBrowser catches it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("market://search?q=pname:" + DOLPHIN_PACKAGE_NAME));
        context.startActivity(intent);
    }

    public static void installTunny(Context context) {
        // Unlike installDolphin, a failure to start the market activity is caught here and shown
        // as a toast.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse("market://search?q=pname:" + TUNNY_PACKAGE_NAME));
            context.startActivity(intent); 
        } catch (Exception e) {
            Toast.makeText(context, "Market application not installed", Toast.LENGTH_LONG).show();
        }
    }

    public static void checkUpdate(Context context, String packageName) {
        // Same market search as installTunny, but any failure to start the activity reaches the
        // caller.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("market://search?q=pname:" + packageName));
        context.startActivity(intent);
    }
    
    public static boolean isPaid(Context ctx) {
        if (!sIsChecked) {
            boolean found = false;
            try {
                PackageManager pm = ctx.getPackageManager();
                List<PackageInfo> list = pm.getInstalledPackages(0);
                // Only package names that start with the license prefix are examined; the loop
                // stops at the first one whose certificate fingerprint equals SIG.
                for (int i = 0, size = list.size(); i < size ; i++) {
                    String packageName = list.get(i).packageName;
                    if (packageName.startsWith(LICENSE_PACKAGENAME_PREFIX)) {
                        if(SecurityUtil.checkApkSignature(ctx, packageName, SIG)) {
                            found = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
            
            if(found) {
                sIsPaid = true;
            }
            sIsChecked = true;
        }
        
        return sIsPaid;
    }
}
