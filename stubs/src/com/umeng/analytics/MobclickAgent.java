// Stand-in for the Umeng analytics SDK (com.umeng.analytics): no analytics service here, so page
// pause/resume reports go nowhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
