/*
 * Robolectric tests of the remaining screens: the launcher's ViewerActivity, MainActivity's tabs,
 * the about screen, the export screen's ad and menu, the add-on extension and ThemeManager's
 * fallback. Each test builds its screen through start and checks the intent it launched using
 * Robolectric shadows. Tests that call StartApp.setUpDevice have the browsers installed; the
 * others see how the screens behave without them.
 */
package mobi.rentanix.BookmarkPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;

import addon.extension.BookmarkExtension;

import com.broswer.ads.view.AdsView;

import java.lang.reflect.Field;

import mobi.rentanix.googlebookmarks.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static Activity start(Class<? extends Activity> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void launcherOpensMainWhenTunnyIsInstalled() {
        StartApp.setUpDevice();
        Activity viewer = start(ViewerActivity.class, new Intent(Intent.ACTION_MAIN));
        // With the TUNNY package installed, the launcher forwards to MainActivity and finishes
        // itself.
        assertEquals(MainActivity.class.getName(),
                shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void launcherWithoutTunnyAsksTheMarket() {
        // setUpDevice is not called, so the TUNNY package is missing and the launcher stays open
        // to offer a download.
        Activity viewer = start(ViewerActivity.class, new Intent(Intent.ACTION_MAIN));
        Button button = viewer.findViewById(R.id.downloadButton);
        assertEquals("Download", button.getText().toString());
        button.performClick();
        // The button opens a market search for that package.
        assertEquals("market://search?q=pname:" + Utilities.TUNNY_PACKAGE_NAME,
                shadowOf(viewer).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutModeShowsDoneThatCloses() {
        StartApp.setUpDevice();
        // A false "back" extra selects this mode, in which the button reads Done and closes the
        // screen.
        Activity viewer = start(ViewerActivity.class, new Intent().putExtra("back", false));
        Button button = viewer.findViewById(R.id.downloadButton);
        assertEquals("Done", button.getText().toString());
        assertFalse(viewer.isFinishing());
        button.performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void mainHasExportImportAndSyncTabs() {
        TabHost tabs = ((MainActivity) start(MainActivity.class, new Intent())).getTabHost();
        // The export tab and the import tab both open BookmarksToSdActivity; only the "import"
        // extra tells them apart.
        Intent export = shadowOf(shadowOf(tabs).getSpecByTag("export")).getContentAsIntent();
        Intent imports = shadowOf(shadowOf(tabs).getSpecByTag("import")).getContentAsIntent();
        Intent sync = shadowOf(shadowOf(tabs).getSpecByTag("sync")).getContentAsIntent();
        assertEquals(BookmarksToSdActivity.class.getName(), export.getComponent().getClassName());
        assertFalse(export.getBooleanExtra("import", false));
        assertEquals(BookmarksToSdActivity.class.getName(), imports.getComponent().getClassName());
        assertTrue(imports.getBooleanExtra("import", false));
        assertEquals(ModifyGoogleAccount.class.getName(), sync.getComponent().getClassName());
    }

    @Test
    public void unpaidExportScreenShowsTheAdAndItsMenuOpensAbout() {
        Activity export = start(BookmarksToSdActivity.class, new Intent());
        assertTrue(((ViewGroup) export.findViewById(R.id.ad_main)).getChildAt(0) instanceof AdsView);
        // Menu item 1 opens ViewerActivity with back set to false, the mode that
        // aboutModeShowsDoneThatCloses covers.
        shadowOf(export).clickMenuItem(1);
        Intent about = shadowOf(export).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), about.getComponent().getClassName());
        assertFalse(about.getBooleanExtra("back", true));
    }

    @Test
    public void aboutShowsDownloadWithoutAnHdBrowser() {
        // Without the com.dolphin.browser.cn package, Cancel is invisible and Download opens the
        // market details page for the TUNNY package.
        Activity about = start(about.class, new Intent());
        assertEquals(View.INVISIBLE, about.findViewById(R.id.cancelButton).getVisibility());
        about.findViewById(R.id.button_download).performClick();
        assertEquals("market://details?id=" + Utilities.TUNNY_PACKAGE_NAME,
                shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutShowsDoneWithAnHdBrowser() {
        PackageInfo hd = new PackageInfo();
        hd.packageName = "com.dolphin.browser.cn";
        // Installing this package swaps the buttons: Cancel shows and closes the screen, and
        // Download hides.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(hd);
        Activity about = start(about.class, new Intent());
        assertEquals(View.VISIBLE, about.findViewById(R.id.cancelButton).getVisibility());
        assertEquals(View.INVISIBLE, about.findViewById(R.id.button_download).getVisibility());
        about.findViewById(R.id.cancelButton).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void addonShowsTheAppsTitleDescriptionAndIcon() {
        Context context = RuntimeEnvironment.getApplication();
        BookmarkExtension extension = new BookmarkExtension(context);
        // Title and description are the same text, and AddonConfig must list BookmarkExtension
        // first.
        assertEquals("Bookmarks Sync", extension.getExtensionTitle().toString());
        assertEquals("Bookmarks Sync", extension.getExtensionDescription().toString());
        assertNotNull(extension.getExtensionIcon());
        assertEquals(BookmarkExtension.class.getName(), AddonConfig.getAllExtensionInfo()[0].getClassName());
    }

    @Test
    public void themeThatCannotBeOpenedOrLacksAnImageFallsBackToTheAppsOwn() throws Exception {
        // ThemeManager keeps one instance in a static field. It is cleared before the test and
        // again in finally, so no theme set here carries into other tests.
        Field instance = ThemeManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ThemeManager themes = ThemeManager.getInstance(RuntimeEnvironment.getApplication());
        try {
            // A theme package that is not installed must still yield a drawable.
            themes.setTheme("no.such.theme");
            assertNotNull(themes.getDrawable(R.drawable.ic_launcher));
            PackageInfo theme = new PackageInfo();
            theme.packageName = ThemeManager.THEME_PACKAGE_PREFIX + ".plain";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(theme);
            // An installed theme package with the right prefix but no images must still yield a
            // bitmap.
            themes.setTheme(theme.packageName);
            assertNotNull(themes.getBitmap(R.drawable.ic_launcher));
        } finally {
            instance.set(null, null);
        }
    }
}
