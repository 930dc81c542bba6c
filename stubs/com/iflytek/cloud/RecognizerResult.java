// Stand-in for the iFlytek speech SDK (com.iflytek.cloud, Msc.jar, not served by any registry). No speech
// engine is installed here; a recognized text as JSON.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
