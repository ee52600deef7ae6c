package cn.alletia.nga.shell.config;

public final class  BuildConfig {
	public static final boolean DEBUG = false;
	public static final String LOADER_PACKAGE = "cn.alletia.nga.shell.loader";
	@Deprecated public static final String LEGACY_LOADER_PACKAGE = "cn.alletia.nga.shell.loader";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "";
	public static final int VERSION_CODE = 3;
	public static final String VERSION_NAME = "2.0.2.1";
}
