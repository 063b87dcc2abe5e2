// Stand-in for the Huawei HMS agent (com.huawei.android.hms.agent): there are no Huawei Mobile
// Services here, so connecting reports a failure code and a token request a result without a
// token.
package com.huawei.android.hms.agent;

import android.app.Activity;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.TokenResult;

public class HMSAgent {

    /** Result code of every call: the services are not available. */
    public static final int RESULT_NO_HMS = -1;

    public static void connect(Activity activity, ConnectHandler handler) {
        handler.onConnect(RESULT_NO_HMS);
    }

    public static class Push {

        public static void getToken(GetTokenHandler handler) {
            handler.onResult(RESULT_NO_HMS, new TokenResult());
        }
    }
}
