/*
 * Fixed build constants for the app: application id, build type, version suffix, debug switch, and
 * version code and name.
 */
package app.horoscope.util;

public final class AppConfig {
  public static final String APPLICATION_ID = "com.prileria";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_SUFFIX = "";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "1.2.1";
}
