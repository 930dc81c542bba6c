/*
 * Made when the class loads; getClient returns that same NetworkClient to every caller.
 */
package app.core.net.http;

/** The one HTTP client of the message channel. */
public class HttpFactory {

    private static final NetworkClient CLIENT = new NetworkClient();

    public static NetworkClient getClient() {
        return CLIENT;
    }
}
