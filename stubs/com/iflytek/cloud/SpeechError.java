// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, Msc.jar, not served by any registry). No speech
// engine is installed here; a recognition error.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    /**
     * errorCode is dropped in this stub, while the SDK's SpeechError returns it from getErrorCode.
     */
    public SpeechError(int errorCode, String description) {
        super(description);
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
