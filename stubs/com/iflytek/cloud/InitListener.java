// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, Msc.jar, not served by any registry). No speech
// engine is installed here; this hears how initialization ended.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
