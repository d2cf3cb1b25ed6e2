package com.sysabex.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sysabex.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";

  public static final String MAIN_SERVER  = "https://beta.testvendor.example/m";
  public static final String LIB_VERSION  = "_SRETSETREBUKDSREVB^version:2.1.6^build:2.1.6^api:2.0^type:Beta^SRETSETREBUKDSREVE_";
}
