package jp.co.beltelio.printlib;

public final class R {

  private R() {
  }
}
