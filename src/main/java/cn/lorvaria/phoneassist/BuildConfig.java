package cn.lorvaria.phoneassist;

public final class BuildConfig {
    public static final String APPLICATION_ID = "cn.lorvaria.phoneassist";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "";
    public static final boolean LOG_ENABLED = false;
    public static final int VERSION_CODE = 175;
    public static final String VERSION_NAME = "3.3.1";
}
