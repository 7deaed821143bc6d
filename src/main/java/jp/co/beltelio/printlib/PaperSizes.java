/*
 * Maps each output size of the print settings to a width and height in points, converting the
 * millimetre or inch dimensions through UnitConverter; sizes without their own case fall through
 * to the A4 default.
 */
package jp.co.beltelio.printlib;

/**
 * Paper sizes in points (1/72 inch), portrait.
 */
class PaperSizes {
  /**
   * A null size throws NullPointerException at the switch.
   */
  public static SizeF getSize(PrintSettings$OutputSize size) {
    switch (size) {
      case A3:        return SizeF.of(UnitConverter.millimetersToPoints(297), UnitConverter.millimetersToPoints(420));
      case A5:        return SizeF.of(UnitConverter.millimetersToPoints(148), UnitConverter.millimetersToPoints(210));
      // B4 and B5 here use the JIS dimensions, 257 x 364 and 182 x 257 mm, not the ISO ones of
      // MediaSize.B4 and B5.
      case B4:        return SizeF.of(UnitConverter.millimetersToPoints(257), UnitConverter.millimetersToPoints(364));
      case B5:        return SizeF.of(UnitConverter.millimetersToPoints(182), UnitConverter.millimetersToPoints(257));
      case LETTER:    return SizeF.of(UnitConverter.inchesToPoints(8.5), UnitConverter.inchesToPoints(11));
      case LEGAL:     return SizeF.of(UnitConverter.inchesToPoints(8.5), UnitConverter.inchesToPoints(14));
      // TABLOID is 11 by 17 inches, the same paper as MediaSize.Ledger at 279.4 by 431.8 mm.
      case TABLOID:   return SizeF.of(UnitConverter.inchesToPoints(11), UnitConverter.inchesToPoints(17));
      case POSTCARD:  return SizeF.of(UnitConverter.millimetersToPoints(100), UnitConverter.millimetersToPoints(148));
      // PHOTO_4x6 is the same paper as MediaSize.Index4x6, 101.6 by 152.4 mm.
      case PHOTO_4x6: return SizeF.of(UnitConverter.inchesToPoints(4), UnitConverter.inchesToPoints(6));
      case PHOTO_2L:  return SizeF.of(UnitConverter.millimetersToPoints(127), UnitConverter.millimetersToPoints(178));
      // SAME_AS_PAPER_SIZE has no size of its own; A4 is the settings' default.
      case A4:
      default:        return SizeF.of(UnitConverter.millimetersToPoints(210), UnitConverter.millimetersToPoints(297));
    }
  }
}
