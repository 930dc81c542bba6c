package com.zalberio.lib;

/**
 * The address of a JS module page: the module (its jsbundle) and the path within it, and the
 * page and navigation type it was opened from.
 */
public class SRURI {

    public String mModuleName;
    public String mModulePath;
    public String fromModuleID;
    public int fromNaviType = -1;

    public SRURI() {
    }

    public SRURI(String moduleName, String modulePath) {
        mModuleName = moduleName;
        mModulePath = modulePath;
    }

    @Override
    public String toString() {
        return "SRURI{moduleName=" + mModuleName + ", modulePath=" + mModulePath + ", fromModuleID="
                + fromModuleID + ", fromNaviType=" + fromNaviType + "}";
    }
}
