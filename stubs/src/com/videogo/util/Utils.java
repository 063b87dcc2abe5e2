// Stand-in for the Ezviz open SDK (com.videogo.util): dp to pixels, and a short toast.
package com.videogo.util;

import android.content.Context;
import android.widget.Toast;

public class Utils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
