// Stand-in for the navmenu library's DensityUtils (com.weldelin.navmenu): dp to pixels.
package com.weldelin.navmenu;

import android.content.Context;

public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
