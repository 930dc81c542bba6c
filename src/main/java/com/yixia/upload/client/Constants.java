package com.yixia.upload.client;

/**
 * Host of the video upload service's API.
 */
public class Constants {
    public static final String S3_HOSTNAME = "https://api.upload.example";
}
