package com.zalberio.lib;

/**
 * Where a module's code comes from: its bundle name (or the URL of a page) and the URL it was
 * opened with.
 */
public class SRSource {

    public String mName;
    public String mUrl;

    public SRSource(String name, String url) {
        mName = name;
        mUrl = url;
    }

    public String getJSBundleFileName() {
        return mName;
    }

    @Override
    public String toString() {
        return "SRSource{name=" + mName + ", url=" + mUrl + "}";
    }
}
