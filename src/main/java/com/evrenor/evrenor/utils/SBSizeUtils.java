package com.evrenor.evrenor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;

public class SBSizeUtils {
    /**
     * Rounds to whole pixels, e.g. 10 dp at density 1.5 gives 15.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The display size in pixels; x is the width.
     */
    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }
}
