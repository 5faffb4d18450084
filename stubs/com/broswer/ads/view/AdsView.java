// Stand-in for the ad SDK's banner: a plain placeholder that shows where the ad would be.
package com.broswer.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdsView extends TextView {

    public AdsView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 204, 0));
        setPadding(8, 8, 8, 8);
    }

    public void setAdplacement(String placement) {
        setContentDescription("Ad " + placement);
    }
}
