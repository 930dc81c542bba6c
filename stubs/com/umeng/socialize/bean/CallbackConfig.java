// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): the callbacks
// that can be registered on a SocializeConfig.
package com.umeng.socialize.bean;

public class CallbackConfig {
    public interface ICallbackListener {
    }
}
