package com.melroto.smokeout;

/**
 * * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.melroto.smokeout";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "appengine";
  public static final int VERSION_CODE = 32;
  public static final String VERSION_NAME = "3.1.2";
  // Fields from the variant
  public static final String BACKENDURL = "https://backend.example";
  public static final String URL_GETSHOPLIST = "/shop";
  public static final String URL_GETSHOPLIST_TIMESTAMP = "/shoptimestamp";
  public static final String URL_CONTACT = "/contact";
  public static final String BACKEND_INFO = "cloud";
  public static final String CONTACT_EMAIL = "feedback@contact.example";
}
