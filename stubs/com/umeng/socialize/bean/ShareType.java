// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): how a share is made.
package com.umeng.socialize.bean;

public enum ShareType {
    NORMAL
}
