package ai.vernacular.fcm;

/**
 * Compile-time constants. Mirrors the shape Android's buildConfig
 * task normally generates from Gradle.
 */
public final class BuildConfig {

    public static final String APPLICATION_ID = "ai.vernacular.fcm";
    public static final String FLAVOR         = "";
    public static final String BUILD_TYPE     = "release";
    public static final int    VERSION_CODE   = 2200;
    public static final String VERSION_NAME   = "0.2.2";
    public static final boolean DEBUG           = false;
}
