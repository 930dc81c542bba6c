// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): a value the
// service methods take (UMComment); the stand-in sends none anywhere.
package com.umeng.socialize.bean;

public class UMComment {
}
