// Stand-in for SmartRefreshLayout 1.0.5 (not served by any registry): DensityUtil.dp2px, dp to
// pixels with the system display density, rounded.
package com.scwang.smartrefresh.layout.util;

import android.content.res.Resources;

public class DensityUtil {
    public static int dp2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
