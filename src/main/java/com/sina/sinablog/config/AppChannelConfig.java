/*
 * Finds the install's distribution channel from a META-INF entry name inside the package archive.
 * It caches the channel in a static field and logs it on the call that fills the cache. It also
 * builds a numeric app code from the version string.
 */
package com.sina.sinablog.config;

import com.sina.sinablog.BlogApplication;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppChannelConfig {
    public static final String bkCode = "bk002";
    private static final String channelDefault = "515_7";
    private static  String channelCache;
    public static final String appBlogTag = "app_blog";

    /**
     * Keeps the first entry, in archive order, whose name contains the prefix, with the prefix
     * removed: META-INF/channel_abc gives abc. A read error or an empty remainder falls back to
     * channelDefault, so every later call returns at the cache check.
     */
    public static String getChannel(){
        if (channelCache != null)return channelCache;
        String sourceDir = BlogApplication.getInstance().getApplicationInfo().sourceDir;
        ZipFile zipfile = null;
        final String metaDir = "META-INF/channel_";
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String entryName = entry.getName();
                if (entryName.contains(metaDir)) {
                    channelCache = entryName.replace(metaDir, "");
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (channelCache == null ||channelCache.length() <=0){
            channelCache = channelDefault;
        }
        String id = channelCache;
        BlogApplication.sinaLogger.logEvent("", "", "channelEvent", new String[][]{{"id", id}});
        return channelCache;
    }
    /**
     * Removes every dot from the version and frames it in fixed digits: version 1.2.3 gives
     * 8012315000.
     */
    public static String getAppCode(){
        return String.format("80%1$s15000" ,BlogApplication.appVersion.replaceAll("\\.",""));
    }
}
