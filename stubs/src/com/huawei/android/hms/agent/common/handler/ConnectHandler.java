// Stand-in for the Huawei HMS agent (com.huawei.android.hms.agent): told the result code of
// HMSAgent.connect.
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {

    void onConnect(int rst);
}
