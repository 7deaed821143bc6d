package jp.co.beltelio.prt.PrintUtil.PCL;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = true;
}
