package ai.vernacular.fcm;

public final class BuildConfig {
    public static final String APPLICATION_ID = "ai.vernacular.fcm";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 3100;
    public static final String VERSION_NAME = "0.3.1";
    public static final boolean DEBUG = false;
}
