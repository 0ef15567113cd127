package xyz.alneno.asynctaskssimplified;

public final class BuildConfig {
    public static final String COMPILATION_DATE = "2024-11-04 17-15-41";
    public static final String LIBRARY_PACKAGE_NAME = "xyz.alneno.asynctaskssimplified";
    public static final String BUILD_TYPE = "debug";

    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
