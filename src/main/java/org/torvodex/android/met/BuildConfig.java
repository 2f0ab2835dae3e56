package org.torvodex.android.met;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "org.torvodex.android.met";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 31;
  public static final String VERSION_NAME = "1.1.9";
  public static final String BASE_URL = "https://content.gallery.example/resources/app/xml/v2/production";
  public static final String GA_UNIT_ID = "UA-XXXXXXX-X";
  public static final String BUILD_VERSION = "Version 1.1.9";
  public static final String VERSION_URL = "https://content.gallery.example/resources/app/android_force_update.json";
}
