// Stand-in for the ad SDK's configuration services: there is no ad server to configure against.
package com.broswer.ads.util;

import android.content.Context;

public class ServicesHelper {

    public static void startConfigServices(Context context) {
    }
}
