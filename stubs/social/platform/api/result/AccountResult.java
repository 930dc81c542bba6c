// Stand-in for a result of the Umeng social SDK 4.x (not served by any registry), in the package the
// code names social.platform.api.result: a platform account's data, with the request's status code.
package social.platform.api.result;

public class AccountResult {
    public int code;
    public java.util.Map<String, Object> data;
}
