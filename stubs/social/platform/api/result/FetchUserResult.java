// Stand-in for a result of the Umeng social SDK 4.x (not served by any registry), in the package the
// code names social.platform.api.result: the user and accounts, with the request's status code.
package social.platform.api.result;

public class FetchUserResult {
    public int code;
    public com.umeng.socialize.bean.SocializeUser data;
}
