/*
 * Holds Android string resource IDs; the private constructor prevents instances.
 */
package jp.co.beltelio.printlib;

public final class R$string {

  public static final int app_name = 0x7f0e0052;

  private R$string() {
  }
}
