// Stand-in for the Xiaomi MiPush client (com.xiaomi.mipush.sdk, not served by any registry): a pushed message.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
