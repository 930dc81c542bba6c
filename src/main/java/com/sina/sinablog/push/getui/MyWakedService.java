/*
 * Declares the SDK's EnhService under the app's own package, adding no behavior.
 */
package com.sina.sinablog.push.getui;

import com.sdk.plus.EnhService;

public class MyWakedService extends EnhService {

}
