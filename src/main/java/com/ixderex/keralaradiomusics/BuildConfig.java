package com.ixderex.keralaradiomusics;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixderex.keralaradiomusics";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.1";
  public static final String API_URL = "http://www.radio-api.example/indianfm/malayalamfmapi/v7.0/";
  public static final String API_Announcements = "http://radio-api.example/indianfm/malayalamfmapi/v7.0/announcements.php";
  public static final String ADDVIEWS = "http://www.radio-api.example/indianfm/malayalamfmapi/v7.0/addviews.php?postid=";
  public static final String POSTDETILS = "http://www.radio-api.example/indianfm/malayalamfmapi/v7.0/detail.php?postid=";
  public static final String ERRORMAIL = "http://www.radio-api.example/indianfm/malayalamfmapi/v7.0/404mail.php";
}
