// Stand-in for the Ezviz SDK demo's ActivityUtils (com.videogo.ui.util): the camera service no
// longer accepts the access token, so it is dropped and the screen closed; the next camera tap
// then leads to the app's camera service login.
package com.videogo.ui.util;

import android.app.Activity;

import com.videogo.openapi.EZOpenSDK;

public class ActivityUtils {

    public static void goToLoginAgain(Activity activity) {
        EZOpenSDK.getInstance().logout();
        activity.finish();
    }
}
