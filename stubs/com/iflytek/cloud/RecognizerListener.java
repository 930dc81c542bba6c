// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, Msc.jar, not served by any registry). No speech
// engine is installed here; this hears a recognition's progress.
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
