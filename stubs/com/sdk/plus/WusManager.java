// Stand-in for the wake-up companion SDK of a push vendor (com.sdk.plus, not served by any registry). It
// keeps the classes the app registers; with no vendor service there is nothing to wake, so init does nothing.
package com.sdk.plus;

import android.content.Context;

public final class WusManager {
    private static final WusManager INSTANCE = new WusManager();

    Class<?> userActivity;
    Class<?> userService;
    Class<?> provider;

    private WusManager() {
    }

    public static WusManager getInstance() {
        return INSTANCE;
    }

    public void registerUserActivity(Class<?> activity) {
        userActivity = activity;
    }

    public void registerUserService(Class<?> service) {
        userService = service;
    }

    public void registerProvider(Class<?> providerClass) {
        provider = providerClass;
    }

    public void init(Context context) {
    }
}
