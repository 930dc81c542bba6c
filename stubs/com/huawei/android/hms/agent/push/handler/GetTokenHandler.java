// Stand-in for the Huawei HMS Agent (not served by any registry): result of HMSAgent.Push.getToken.
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rst);
}
