/*
 * Output size choices for a job; PrintSettings defaults to A4.
 */
package jp.co.beltelio.printlib;

public enum PrintSettings$OutputSize {
  SAME_AS_PAPER_SIZE,
  A4,
  A3,
  A5,
  B4,
  B5,
  LETTER,
  LEGAL,
  TABLOID,
  POSTCARD,
  PHOTO_4x6,
  PHOTO_2L,
}
