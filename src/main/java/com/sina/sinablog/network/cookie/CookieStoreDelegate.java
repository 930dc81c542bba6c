/*
 * Implements java.net.CookieStore by forwarding every call to the SinaCookieManager singleton,
 * looked up afresh each time. The delegate holds no state of its own, so any number of instances
 * share one set of cookies.
 */
package com.sina.sinablog.network.cookie;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * The cookie store of the HTTP clients: it keeps and finds cookies through SinaCookieManager.
 */
public class CookieStoreDelegate implements CookieStore {

    @Override
    public void add(URI uri, HttpCookie cookie) {
        SinaCookieManager.getInstance().saveCookie(uri, cookie);
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return SinaCookieManager.getInstance().getCookies(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return SinaCookieManager.getInstance().getAllCookies();
    }

    @Override
    public List<URI> getURIs() {
        return SinaCookieManager.getInstance().getDomainUris();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        return SinaCookieManager.getInstance().removeCookie(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        // Returns true whether or not any cookie was stored, because no result of clearAll is
        // read.
        SinaCookieManager.getInstance().clearAll();
        return true;
    }
}
