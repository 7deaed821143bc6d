/*
 * Lists paper sizes, each constant holding a fixed width and height as final doubles set by its
 * constructor.
 */
package com.print.sdk.media.size;

/**
 * Paper sizes, width and height in millimetres (portrait).
 */
public enum MediaSize {
  A3(297, 420),
  A4(210, 297),
  A5(148, 210),
  A6(105, 148),
  /**
   * B4 to B6 are the ISO B sizes; the JIS B sizes are the separate JISB4 and JISB5.
   */
  B4(250, 353),
  B5(176, 250),
  B6(125, 176),
  JISB4(257, 364),
  JISB5(182, 257),
  /**
   * Inch sizes are stored converted at 25.4 mm per inch, e.g. Letter 8.5 x 25.4 = 215.9 by 11 x
   * 25.4 = 279.4.
   */
  Letter(215.9, 279.4),
  Legal(215.9, 355.6),
  Ledger(279.4, 431.8),
  Executive(184.15, 266.7),
  Folio(215.9, 330.2),
  Index4x6(101.6, 152.4),
  PhotoL(89, 127),
  Photo2L(127, 178),
  Hagaki(100, 148);

  public final double width;
  public final double height;

  MediaSize(double width, double height) {
    this.width = width;
    this.height = height;
  }
}
