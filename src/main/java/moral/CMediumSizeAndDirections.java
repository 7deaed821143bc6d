/*
 * Builds a fixed table of paper sizes in each feed direction, with millimeter and milli-inch
 * dimensions for every entry, and answers lookups against it. The static block creates each entry
 * through the private constructor and setters, then stores it with addToMap under a key made of
 * the size string followed by the direction string. availableSizeAndDirectionsFromMilliInch
 * filters the table by inclusive milli-inch ranges, and availableSizesFromMilliInch and
 * availableDirectionsFromMilliInch reduce that filtered list to distinct sizes or directions.
 * mediumSizeAndDirections fetches one entry by the same key rule. The table is filled once when
 * the class loads, since addToMap is private and only the static block calls it.
 */
package moral;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Container of medium size and possible medium directions.
class CMediumSizeAndDirections {
  /**
   * LinkedHashMap keeps insertion order, so every search returns matches in the order of the
   * static block, starting with A6 SEF; a later entry with the same key would replace the earlier
   * one.
   */
  final private static Map MEDIUM_SIZE_AND_DIRECTIONS_MAP = new LinkedHashMap();
  static {
    // Width is the first dimension and height the second, so each LEF entry is its SEF entry with
    // the two swapped, for example A6 SEF 105 by 148 mm and A6 LEF 148 by 105 mm.
    CMediumSizeAndDirections a6sef = new CMediumSizeAndDirections(CMainFoundationStrings.A6, CMainFoundationStrings.SEF);
    a6sef.setMilliMeterWidth(105.0);
    a6sef.setMilliMeterHeight(148.0);
    a6sef.setInchWidth(4.13);
    a6sef.setInchHeight(5.83);
    addToMap(a6sef);

    CMediumSizeAndDirections a6lef = new CMediumSizeAndDirections(CMainFoundationStrings.A6, CMainFoundationStrings.LEF);
    a6lef.setMilliMeterWidth(148.0);
    a6lef.setMilliMeterHeight(105.0);
    a6lef.setInchWidth(5.83);
    a6lef.setInchHeight(4.13);
    addToMap(a6lef);

    CMediumSizeAndDirections a5sef = new CMediumSizeAndDirections(CMainFoundationStrings.A5, CMainFoundationStrings.SEF);
    a5sef.setMilliMeterWidth(148.0);
    a5sef.setMilliMeterHeight(210.0);
    a5sef.setInchWidth(5.83);
    a5sef.setInchHeight(8.27);
    addToMap(a5sef);

    CMediumSizeAndDirections a5lef = new CMediumSizeAndDirections(CMainFoundationStrings.A5, CMainFoundationStrings.LEF);
    a5lef.setMilliMeterWidth(210.0);
    a5lef.setMilliMeterHeight(148.0);
    a5lef.setInchWidth(8.27);
    a5lef.setInchHeight(5.83);
    addToMap(a5lef);

    CMediumSizeAndDirections a4sef = new CMediumSizeAndDirections(CMainFoundationStrings.A4, CMainFoundationStrings.SEF);
    a4sef.setMilliMeterWidth(210.0);
    a4sef.setMilliMeterHeight(297.0);
    a4sef.setInchWidth(8.27);
    a4sef.setInchHeight(11.69);
    addToMap(a4sef);

    CMediumSizeAndDirections a4lef = new CMediumSizeAndDirections(CMainFoundationStrings.A4, CMainFoundationStrings.LEF);
    a4lef.setMilliMeterWidth(297.0);
    a4lef.setMilliMeterHeight(210.0);
    a4lef.setInchWidth(11.69);
    a4lef.setInchHeight(8.27);
    addToMap(a4lef);

    // A3 gets only an SEF entry, so lookups for A3 with LEF return null.
    CMediumSizeAndDirections a3sef = new CMediumSizeAndDirections(CMainFoundationStrings.A3, CMainFoundationStrings.SEF);
    a3sef.setMilliMeterWidth(297.0);
    a3sef.setMilliMeterHeight(420.0);
    a3sef.setInchWidth(11.69);
    a3sef.setInchHeight(16.54);
    addToMap(a3sef);

    CMediumSizeAndDirections b6sef = new CMediumSizeAndDirections(CMainFoundationStrings.B6, CMainFoundationStrings.SEF);
    b6sef.setMilliMeterWidth(128.0);
    b6sef.setMilliMeterHeight(182.0);
    b6sef.setInchWidth(5.04);
    b6sef.setInchHeight(7.17);
    addToMap(b6sef);

    CMediumSizeAndDirections b6lef = new CMediumSizeAndDirections(CMainFoundationStrings.B6, CMainFoundationStrings.LEF);
    b6lef.setMilliMeterWidth(182.0);
    b6lef.setMilliMeterHeight(128.0);
    b6lef.setInchWidth(7.17);
    b6lef.setInchHeight(5.04);
    addToMap(b6lef);

    CMediumSizeAndDirections b5sef = new CMediumSizeAndDirections(CMainFoundationStrings.B5, CMainFoundationStrings.SEF);
    b5sef.setMilliMeterWidth(182.0);
    b5sef.setMilliMeterHeight(257.0);
    b5sef.setInchWidth(7.17);
    b5sef.setInchHeight(10.12);
    addToMap(b5sef);

    CMediumSizeAndDirections b5lef = new CMediumSizeAndDirections(CMainFoundationStrings.B5, CMainFoundationStrings.LEF);
    b5lef.setMilliMeterWidth(257.0);
    b5lef.setMilliMeterHeight(182.0);
    b5lef.setInchWidth(10.12);
    b5lef.setInchHeight(7.17);
    addToMap(b5lef);

    // B4 likewise has an SEF entry only.
    CMediumSizeAndDirections b4sef = new CMediumSizeAndDirections(CMainFoundationStrings.B4, CMainFoundationStrings.SEF);
    b4sef.setMilliMeterWidth(257.0);
    b4sef.setMilliMeterHeight(364.0);
    b4sef.setInchWidth(10.12);
    b4sef.setInchHeight(14.33);
    addToMap(b4sef);

    CMediumSizeAndDirections letterSef = new CMediumSizeAndDirections(CMainFoundationStrings.LETTER, CMainFoundationStrings.SEF);
    letterSef.setMilliMeterWidth(215.9);
    letterSef.setMilliMeterHeight(279.4);
    letterSef.setInchWidth(8.5);
    letterSef.setInchHeight(11.0);
    addToMap(letterSef);

    CMediumSizeAndDirections letterLef = new CMediumSizeAndDirections(CMainFoundationStrings.LETTER, CMainFoundationStrings.LEF);
    letterLef.setMilliMeterWidth(279.4);
    letterLef.setMilliMeterHeight(215.9);
    letterLef.setInchWidth(11.0);
    letterLef.setInchHeight(8.5);
    addToMap(letterLef);

    // Legal and Ledger below also have SEF entries only, giving 20 entries in all.
    CMediumSizeAndDirections legalSef = new CMediumSizeAndDirections(CMainFoundationStrings.LEGAL, CMainFoundationStrings.SEF);
    legalSef.setMilliMeterWidth(215.9);
    legalSef.setMilliMeterHeight(355.6);
    legalSef.setInchWidth(8.5);
    legalSef.setInchHeight(14.0);
    addToMap(legalSef);

    CMediumSizeAndDirections ledgerSef = new CMediumSizeAndDirections(CMainFoundationStrings.LEDGER, CMainFoundationStrings.SEF);
    ledgerSef.setMilliMeterWidth(279.4);
    ledgerSef.setMilliMeterHeight(431.8);
    ledgerSef.setInchWidth(11.0);
    ledgerSef.setInchHeight(17.0);
    addToMap(ledgerSef);

    CMediumSizeAndDirections hagakiSef = new CMediumSizeAndDirections(CMainFoundationStrings.HAGAKI, CMainFoundationStrings.SEF);
    hagakiSef.setMilliMeterWidth(100.0);
    hagakiSef.setMilliMeterHeight(148.0);
    hagakiSef.setInchWidth(3.94);
    hagakiSef.setInchHeight(5.83);
    addToMap(hagakiSef);

    CMediumSizeAndDirections hagakiLef = new CMediumSizeAndDirections(CMainFoundationStrings.HAGAKI, CMainFoundationStrings.LEF);
    hagakiLef.setMilliMeterWidth(148.0);
    hagakiLef.setMilliMeterHeight(100.0);
    hagakiLef.setInchWidth(5.83);
    hagakiLef.setInchHeight(3.94);
    addToMap(hagakiLef);

    CMediumSizeAndDirections lsef = new CMediumSizeAndDirections(CMainFoundationStrings.L, CMainFoundationStrings.SEF);
    lsef.setMilliMeterWidth(88.9);
    lsef.setMilliMeterHeight(127.0);
    lsef.setInchWidth(3.5);
    lsef.setInchHeight(5.0);
    addToMap(lsef);

    CMediumSizeAndDirections llef = new CMediumSizeAndDirections(CMainFoundationStrings.L, CMainFoundationStrings.LEF);
    llef.setMilliMeterWidth(127.0);
    llef.setMilliMeterHeight(88.9);
    llef.setInchWidth(5.0);
    llef.setInchHeight(3.5);
    addToMap(llef);
    }

  /**
   * The key is the size followed by the direction, for example "ISO-A4" plus "SEF" gives
   * "ISO-A4SEF"; a null direction adds nothing, so the key is the size alone.
   */
  private static void addToMap(CMediumSizeAndDirections mediumSizeAndDirections) {
    MEDIUM_SIZE_AND_DIRECTIONS_MAP.put(
        mediumSizeAndDirections.mMediumSize
        + ((null != mediumSizeAndDirections.mMediumDirection) ? mediumSizeAndDirections.mMediumDirection : ""),
        mediumSizeAndDirections);
    }


  /**
   * Size and direction are fixed at construction and form the map key, so changing them later
   * would make the key and the entry disagree.
   */
  final private String mMediumSize;
  final private String mMediumDirection;

  private double mMilliMeterWidth;
  private double mMilliMeterHeight;

  /**
   * Milli-inch values are stored as int so the range search compares whole numbers; the millimeter
   * values are kept only for the getters.
   */
  private int    mMilliInchWidth;
  private int    mMilliInchHeight;


  // Set "mediumDirection" to "null", if medium direction is not available.
  private CMediumSizeAndDirections(String mediumSize, String mediumDirection) {
    mMediumSize      = mediumSize;
    mMediumDirection = mediumDirection;
    }

  // Find available medium directions within the given milli inch width and height ranges.
  // Note: "4000" milli inch means 4 inch(102mm).
  static Set availableDirectionsFromMilliInch(int minWidth, int minHeight, int maxWidth, int maxHeight) {
    // LinkedHashSet drops repeated directions and keeps first-match order, so a range matching L
    // SEF and L LEF yields {SEF, LEF}.
    Set availableDirection = new LinkedHashSet();
    for (CMediumSizeAndDirections mediumSizeAndDirections : (List<CMediumSizeAndDirections>)availableSizeAndDirectionsFromMilliInch(minWidth, minHeight, maxWidth, maxHeight)) {
      availableDirection.add(mediumSizeAndDirections.mediumDirection());
      }

    return availableDirection;
    }

  static List availableSizeAndDirectionsFromMilliInch(int minWidth, int minHeight, int maxWidth, int maxHeight) {
    List availableSizeAndDirections = new ArrayList();
    // Any zero or negative bound makes an empty result without scanning, and a minimum above its
    // maximum also ends up empty because nothing can pass both checks.
    if (0 >= minWidth || 0 >= minHeight || 0 >= maxWidth || 0 >= maxHeight)
      return availableSizeAndDirections;

    for (CMediumSizeAndDirections mediumSizeAndDirections : (Collection<CMediumSizeAndDirections>)MEDIUM_SIZE_AND_DIRECTIONS_MAP.values()) {
      // Both bounds are inclusive; for min 3000 by 3000 and max 5000 by 5000, L SEF at 3500 by
      // 5000 and L LEF at 5000 by 3500 pass, while Hagaki SEF fails because its height is above
      // 5830 minus one.
      if (mediumSizeAndDirections.milliInchWidth() >= minWidth && mediumSizeAndDirections.milliInchWidth() <= maxWidth
         && mediumSizeAndDirections.milliInchHeight() >= minHeight && mediumSizeAndDirections.milliInchHeight() <= maxHeight) {
        availableSizeAndDirections.add(mediumSizeAndDirections);
        }
      }

    return availableSizeAndDirections;
    }

  // Find available medium sizes within the given milli inch width and height ranges.
  // Note: "4000" milli inch means 4 inch(102mm).
  static Set availableSizesFromMilliInch(int minWidth, int minHeight, int maxWidth, int maxHeight) {
    // Collapses the filtered entries to distinct size strings, so the L example above yields
    // "NA-3.5x5" once even though both of its directions matched.
    Set availableSize = new LinkedHashSet();
    for (CMediumSizeAndDirections mediumSizeAndDirections : (List<CMediumSizeAndDirections>)availableSizeAndDirectionsFromMilliInch(minWidth, minHeight, maxWidth, maxHeight)) {
      availableSize.add(mediumSizeAndDirections.mMediumSize);
      }

    return availableSize;
    }

  static CMediumSizeAndDirections mediumSizeAndDirections(String mediumSize, String mediumDirection) {
    // Uses the same key rule as addToMap; returns null when no entry has that key, for example
    // LETTER with a null direction, because every stored key includes a direction.
    return (CMediumSizeAndDirections)MEDIUM_SIZE_AND_DIRECTIONS_MAP.get(mediumSize + ((null != mediumDirection) ? mediumDirection : ""));
    }

  // Setter for inch(height).
  // Note: It will be stored as milli inch.
  private CMediumSizeAndDirections setInchHeight(double height) {
    // Multiplying by 1000 and casting truncates toward zero, so 8.5 becomes 8500 and 11.0 becomes
    // 11000.
    mMilliInchHeight = (int)(height * 1000);
    return this;
    }

  // Setter for inch(width).
  // Note: It will be stored as milli inch.
  private CMediumSizeAndDirections setInchWidth(double width) {
    mMilliInchWidth = (int)(width * 1000);
    return this;
    }

  // Setter for millimeter(height).
  private CMediumSizeAndDirections setMilliMeterHeight(double height) {
    mMilliMeterHeight = height;
    return this;
    }

  // Setter for millimeter(width).
  private CMediumSizeAndDirections setMilliMeterWidth(double width) {
    mMilliMeterWidth = width;
    return this;
    }

  // Getter for medium direction.
  // Note: It might be "null" if medium direction is not available.
  String mediumDirection() {
    // All shown table entries have a non-null direction, so null appears only for entries built
    // without one.
    return mMediumDirection;
    }

  // Getter for medium size.
  String mediumSize() {
    return mMediumSize;
    }

  // Getter for milli inch(height).
  // Note: It is stored as milli inch. (inch * 1000)
  int milliInchHeight() {
    return mMilliInchHeight;
    }

  // Getter for milli inch(width).
  // Note: It is stored as milli inch. (inch * 1000)
  int milliInchWidth() {
    return mMilliInchWidth;
    }

  // Getter for millimeter(height).
  double milliMeterHeight() {
    return mMilliMeterHeight;
    }

  // Getter for millimeter(width).
  double milliMeterWidth() {
    return mMilliMeterWidth;
    }
  }
