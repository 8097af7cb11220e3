package eu.beltefen.smartlight;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "eu.beltefen.smartlight";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 23;
    public static final String VERSION_NAME = "v1.0.1";
}
