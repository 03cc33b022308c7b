package com.briravex.cpustatsreader;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.briravex.cpustatsreader";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "@string/app_version";
    public static final int VERSION_CODE = 52;
}
