// Stand-in for the PullToRefresh extras' ExtrasUtils: the default padding of the back-to-top button.
package com.handmark.pulltorefresh.library.extras;

import android.content.Context;

public final class ExtrasUtils {
    private static final int DEFAULT_PADDING_DP = 10;

    private ExtrasUtils() {
    }

    public static int getDefaultPadding(Context context) {
        return (int) (DEFAULT_PADDING_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
