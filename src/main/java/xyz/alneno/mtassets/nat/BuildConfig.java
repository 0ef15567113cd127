package xyz.alneno.mtassets.nat;

public final class BuildConfig {
    public static final String COMPILATION_DATE = "2024-11-08 20-24-41";
    public static final String LIBRARY_PACKAGE_NAME = "xyz.alneno.mtassets.nat";
    public static final String BUILD_TYPE = "debug";

    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
