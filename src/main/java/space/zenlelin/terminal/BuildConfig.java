package space.zenlelin.terminal;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "space.zenlelin.pay";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "consumer";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "2.1.1";
}
