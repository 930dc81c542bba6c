/*
 * Declares the SDK's EnhActivity under the app's own package, adding nothing.
 */
package com.sina.sinablog.push.getui;

import com.sdk.plus.EnhActivity;

public class InvokeActivity extends EnhActivity {
}
