// Stand-in for the host browser's add-on SDK: how an add-on registers its extension classes.
package com.dolphin.browser.extensions;

public class ExtensionInfo {

    private final String mClassName;

    public ExtensionInfo(String hosts, String className, String[] types, int minVersion, int maxVersion) {
        mClassName = className;
    }

    /** The class the host creates, with the add-on's Context, to show this extension. */
    public String getClassName() {
        return mClassName;
    }
}
