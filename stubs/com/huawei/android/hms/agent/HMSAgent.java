// Stand-in for the Huawei HMS Agent (com.huawei.android.hms.agent, a source kit no registry serves). It
// answers as on a phone without HMS: connect and getToken report that the service is missing.
package com.huawei.android.hms.agent;

import android.app.Activity;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {
    public static final int SERVICE_MISSING = 1;

    private HMSAgent() {
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        handler.onConnect(SERVICE_MISSING);
    }

    public static final class Push {
        private Push() {
        }

        public static void getToken(GetTokenHandler handler) {
            handler.onResult(SERVICE_MISSING);
        }
    }
}
