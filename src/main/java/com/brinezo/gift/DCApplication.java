/*
 * Sets up process-wide state when the app starts: the application instance, the context that
 * toasts use, and the screen size in pixels, measured once in the orientation the device has at
 * launch.
 */
package com.brinezo.gift;

import android.app.Application;
import android.util.DisplayMetrics;

import com.brinezo.gift.utils.ContextHelper;
import com.brinezo.gift.utils.DCConstants;

public class DCApplication extends Application {

    public static DCApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ContextHelper.sharedContext = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        DCConstants.SCREEN_WIDTH = metrics.widthPixels;
        DCConstants.SCREEN_HEIGHT = metrics.heightPixels;
    }
}
