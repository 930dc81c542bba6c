// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): an SDK failure.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
    public SocializeException(String message) {
        super(message);
    }
}
