// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, Msc.jar, not served by any registry). No speech
// engine is installed here: initialization reports ERROR_COMPONENT_NOT_INSTALLED to the InitListener
// (posted, as the SDK calls it later), and listening can't start.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {
    public static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ERROR_COMPONENT_NOT_INSTALLED);
                }
            });
        }
        return new SpeechRecognizer();
    }

    /**
     * Drops the key and value and returns true in this stub, while the SDK's recognizer stores
     * them for later recognitions.
     */
    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(RecognizerListener listener) {
        return ERROR_COMPONENT_NOT_INSTALLED;
    }

    public boolean isListening() {
        return false;
    }

    public void stopListening() {
    }

    public void cancel() {
    }

    public boolean destroy() {
        return true;
    }
}
