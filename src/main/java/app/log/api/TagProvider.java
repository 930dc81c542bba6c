/*
 * Lets each module supply the tag string that its log lines carry.
 */
package app.log.api;

/**
 * A module's log tag (e.g. SinaLogSDKT.CODE).
 */
public interface TagProvider {
    String tag();
}
