package es.garvodex.lemur.informa;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "es.garvodex.aborigenview.informa";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "aborigenview";
    public static final int VERSION_CODE = 11;
    public static final String VERSION_NAME = "6.4.1";
}
