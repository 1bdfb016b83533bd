package com.ralrono;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "com.ralrono";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "";
  public final static int VERSION_CODE = 29;
  public final static String VERSION_NAME = "4.2.3";
  // Fields from build type: release
  public final static String _API_BASE = "${vault.apiBase}";
  public final static String _VAULT_BASE = "${vault.siteBase}";
}
