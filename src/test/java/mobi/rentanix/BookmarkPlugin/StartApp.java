package mobi.rentanix.BookmarkPlugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TabHost;
import android.widget.TextView;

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

    /** The device: the Tunny browser is installed and the SD card is mounted. */
    public static void setUpDevice() {
        PackageInfo tunny = new PackageInfo();
        tunny.packageName = Utilities.TUNNY_PACKAGE_NAME;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tunny);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
            show(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        }
    }

    static Activity show(Class<? extends Activity> screen, Intent intent) {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        System.out.println("== " + screen.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        print(activity.getWindow().getDecorView());
        return activity;
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
