/*
 * Holds one static extension descriptor that pairs the bookmark extension class with the base
 * extension type, and hands it out through a single accessor.
 */
package mobi.rentanix.BookmarkPlugin;

import addon.extension.BookmarkExtension;

import com.dolphin.browser.extensions.ExtensionInfo;
import com.dolphin.browser.extensions.IBaseExtension;

public final class AddonConfig {

    private AddonConfig() {

    }

    private final static ExtensionInfo[] sExtensionInfos = { new ExtensionInfo("DolphinHD,DolphinHDCN",
            BookmarkExtension.class.getName(), new String[] { IBaseExtension.TYPE_NAME }, 0,
            Integer.MAX_VALUE) };

    public static ExtensionInfo[] getAllExtensionInfo() {
        // Returns the shared array itself, so a caller that writes to it changes what later
        // callers see.
        return sExtensionInfos;
    }

}
