// Stand-in for a result of the Umeng social SDK 4.x (not served by any registry), in the package the
// code names social.platform.api.result: the friends on a platform, with the request's status code.
package social.platform.api.result;

public class FriendsResult {
    public int code;
    public java.util.List<com.umeng.socialize.bean.SnsAccount> data;
}
