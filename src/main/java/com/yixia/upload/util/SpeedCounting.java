package com.yixia.upload.util;

/**
 * Upload speed counter of the S3 client (a field that the client declares and doesn't use yet).
 */
public class SpeedCounting {
}
