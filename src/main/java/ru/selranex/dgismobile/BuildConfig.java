package ru.selranex.dgismobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.selranex.dgismobile4preview";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "7.9.1.584.7";
  public static final int VERSION_CODE = 1231000584;
}
