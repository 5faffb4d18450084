// Stand-in for the host browser's add-on SDK: the type an add-on implements and the browser calls.
package com.dolphin.browser.extensions;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface IBaseExtension {

    String TYPE_NAME = "base";

    CharSequence getExtensionTitle();

    CharSequence getExtensionDescription();

    Drawable getExtensionIcon();

    void onCreateHandler();

    void onEnable();

    void onDisable();

    boolean onExtensionClick(Context context);

    void refreshConfig();
}
