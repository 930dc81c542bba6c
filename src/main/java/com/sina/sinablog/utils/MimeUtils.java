/*
 * Both helpers go through the platform MimeTypeMap. One maps a file's extension to a type,
 * defaulting to image/jpeg; the other adds the type's extension to a name that lacks one.
 */
package com.sina.sinablog.utils;

import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Mime type and upload name of a local file, from its extension.
 */
public class MimeUtils {

    public static String getMimeType(File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        // A missing or unknown extension gives null here, so a file named "photo" is reported as
        // image/jpeg.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return type == null ? "image/jpeg" : type;
    }

    /**
     * The file's name, given the extension of the mime type when it has none.
     */
    public static String getFileName(File file, String mimeType) {
        String name = file.getName();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        // Only a name with no dot at all changes: "photo" with image/png becomes "photo.png",
        // while "a.b" keeps its name.
        if (extension != null && !name.contains(".")) {
            name = name + "." + extension;
        }
        return name;
    }
}
