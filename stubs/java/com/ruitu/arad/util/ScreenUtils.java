// Stand-in for the Arad framework's screen helper: the screen width in pixels.
package com.ruitu.arad.util;

import android.content.res.Resources;

import com.ruitu.arad.Arad;

public class ScreenUtils {

    public static int getScreenWidth() {
        Resources resources = Arad.app != null ? Arad.app.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics().widthPixels;
    }
}
