/*
 * Plays the browser's part for the add-on's extensions: for each AddonConfig registration it
 * creates the named class reflectively with the app Context, then prints the title, description
 * and icon size that the extension reports.
 */
package mobi.rentanix.BookmarkPlugin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dolphin.browser.extensions.ExtensionInfo;
import com.dolphin.browser.extensions.IBaseExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The browser's part, as an example: it reads the add-on's registrations, creates each extension
 * with the add-on's Context and shows what it gets. Run it with: mvn -B -q test -Dtest=AddonHost
 */
@RunWith(RobolectricTestRunner.class)
public class AddonHost {

    @Test
    public void showExtensions() throws Exception {
        Context addon = RuntimeEnvironment.getApplication();
        for (ExtensionInfo info : AddonConfig.getAllExtensionInfo()) {
            // Each registered class name must resolve to an IBaseExtension with a public
            // constructor that takes a Context; otherwise the lookup, constructor call or cast
            // throws and the test fails.
            IBaseExtension extension = (IBaseExtension) Class.forName(info.getClassName())
                    .getConstructor(Context.class).newInstance(addon);
            // A null icon would make the size printout throw.
            Drawable icon = extension.getExtensionIcon();
            System.out.println(info.getClassName() + ": title \"" + extension.getExtensionTitle()
                    + "\", description \"" + extension.getExtensionDescription() + "\", icon "
                    + icon.getIntrinsicWidth() + "x" + icon.getIntrinsicHeight());
        }
    }
}
