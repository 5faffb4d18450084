/*
 * Shared device setup plus a runnable walk through the app. setUpDevice registers three bookmark
 * providers under the authorities the tests query, mounts external storage and starts
 * GoogleServer. start opens the launcher screen, follows the intent it starts to MainActivity, and
 * opens each tab's screen with that tab's own intent. show prints each screen's visible text
 * through the recursive print.
 */
package mobi.rentanix.BookmarkPlugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TabHost;
import android.widget.TextView;

import browsers.BookmarksProvider;
import google.GoogleServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app in its host, Robolectric, as a user's device would: the device's part first,
 * then the launcher screen, the screen it opens and each of its tabs, printing what each shows.
 * Run it with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * The device: the Tunny, Dolphin and system browsers are installed, each with its bookmark
     * provider, the SD card is mounted, and Google (its stand-in) answers.
     */
    public static void setUpDevice() {
        // The authorities match the Uris that ExportImportTest queries: tunnybrowser, the DOLPHIN
        // package name itself, and browser.
        installBrowser(Utilities.TUNNY_PACKAGE_NAME, "tunnybrowser");
        installBrowser(Utilities.DOLPHIN_PACKAGE_NAME, Utilities.DOLPHIN_PACKAGE_NAME);
        installBrowser("com.android.browser", "browser");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GoogleServer.start();
    }

    static void installBrowser(String packageName, String authority) {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = authority;
        provider.packageName = packageName;
        provider.name = BookmarksProvider.class.getName();
        // One BookmarksProvider class serves all three browsers; create attaches it to the
        // ProviderInfo so that the resolver routes the authority to it.
        Robolectric.buildContentProvider(BookmarksProvider.class).create(provider);
        PackageInfo browser = new PackageInfo();
        browser.packageName = packageName;
        browser.providers = new ProviderInfo[] {provider};
        // Installing the package is what lets the screens' package checks find this browser.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(browser);
    }

    @Test
    public void start() throws Exception {
        setUpDevice();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity viewer = show(ViewerActivity.class, launch);
        Activity main = show(MainActivity.class, shadowOf(viewer).getNextStartedActivity());
        TabHost tabs = ((MainActivity) main).getTabHost();
        for (String tag : new String[] {"export", "import", "sync"}) {
            Intent intent = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
            System.out.println("Tab " + tag + ":");
            // The tab's own intent is passed on, so extras such as "import" reach the screen.
            show(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        }
    }

    static Activity show(Class<? extends Activity> screen, Intent intent) {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Screens that finish during setup, such as the launcher after forwarding, are marked
        // (finished).
        System.out.println("== " + screen.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        print(activity.getWindow().getDecorView());
        return activity;
    }

    static void print(View view) {
        // A hidden view's whole subtree is skipped, because the return comes before the recursion.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with text are printed, each with its class name, a (disabled) mark when
        // disabled, and [x] or [ ] for the check state of compound buttons. For example, a checked
        // RadioButton labelled A prints "  RadioButton: A [x]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String state = view.isEnabled() ? "" : " (disabled)";
            if (view instanceof CompoundButton) {
                state += ((CompoundButton) view).isChecked() ? " [x]" : " [ ]";
            }
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText() + state);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
