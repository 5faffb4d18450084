// Stand-in for the ad SDK's update check: there is no update server to ask.
package com.broswer.ads.services;

import android.content.Context;

public class CheckUpdateService {

    public static void checkUpdate(Context context) {
    }
}
