// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): an image to share.
package com.umeng.socialize.media;

public class UMImage implements UMediaObject {
    @Override
    public boolean isSupportedType() {
        return true;
    }
}
