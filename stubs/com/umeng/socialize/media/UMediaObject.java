// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): media to share.
package com.umeng.socialize.media;

public interface UMediaObject {
    boolean isSupportedType();
}
