package com.zalberio.lib;

/**
 * Resolves a module page address to the source of its code: the module's bundle, with the path
 * as the URL the page opens.
 */
public class SRRouter {

    private static final SRRouter instance = new SRRouter();

    public static SRRouter getInstance() {
        return instance;
    }

    public SRSource sourceFromURi(SRURI uri) {
        String name = uri.mModuleName == null ? "" : uri.mModuleName;
        return new SRSource(name, uri.mModulePath == null ? "" : uri.mModulePath);
    }
}
