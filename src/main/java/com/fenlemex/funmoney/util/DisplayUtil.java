/*
 * Converts between dp and px using the device density in dpi against the 160 dpi baseline, and
 * reads the default display's width in pixels.
 */
package com.fenlemex.funmoney.util;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtil {

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)

     *
     */

    public static int dpToPx(Context context, int dpValue) {

        float densityDpi = context.getResources().getDisplayMetrics().densityDpi;   //densityDpi分辨率

        // Example: 10 dp at 480 dpi gives 10 * 3.0 + 0.5 = 30.5, cast to 30. The added 0.5 rounds
        // positive results, but negatives truncate toward zero, so -10 dp gives -29.
        return (int) (dpValue * (densityDpi / 160)+0.5f);

    }

    /**

     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp

     *
     */

    public static int pxToDp(Context context, int pxValue) {

        float densityDpi = context.getResources().getDisplayMetrics().densityDpi;

        // Example: 30 px at 480 dpi gives 30 * 160 / 480 + 0.5 = 10.5, cast to 10.
        return (int) (pxValue * 160.0f / densityDpi+0.5f);

    }

    /**
     * 获取屏幕宽度
     */
    public static int  getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

       return display.getWidth();
    }
}
