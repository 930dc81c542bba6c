// Stand-in for the wake-up companion SDK (com.sdk.plus, not served by any registry): how the app was woken.
package com.sdk.plus;

public enum WakedType {
    ACTIVITY, SERVICE, PROVIDER
}
