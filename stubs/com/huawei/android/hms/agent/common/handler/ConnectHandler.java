// Stand-in for the Huawei HMS Agent (not served by any registry): result of HMSAgent.connect.
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
