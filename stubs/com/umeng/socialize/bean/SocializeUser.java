// Stand-in for the Umeng social SDK 4.x (com.umeng.socialize, not served by any registry): a user with the
// platform accounts bound to it and the one last signed in with.
package com.umeng.socialize.bean;

import java.util.List;

public class SocializeUser {
    public List<SnsAccount> mAccounts;
    public SnsAccount mLoginAccount;
}
