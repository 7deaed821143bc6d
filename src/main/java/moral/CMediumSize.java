package moral;

/**
 * "Medium Size" values for parameters.
 *
 * @see AUTO
 * @see MIXED
 * @see isValid
 */
public class CMediumSize {
  /** Parameter name for medium size. */
  public static final String KEY = CMainFoundationStrings.MEDIUM_SIZE;

  /**
   * medium size is automatically selected.
   */
  public static final String AUTO = CMainFoundationStrings.AUTO;

  /**
   * medium size is mixed for multiple pages.
   */
  public static final String MIXED = CMainFoundationStrings.MIXED;

  /** ISO-A3(paper size: mm). */
  public static final String A3 = CMainFoundationStrings.A3;

  /** ISO-A4(paper size: mm). */
  public static final String A4 = CMainFoundationStrings.A4;

  /** ISO-A5(paper size: mm).  */
  public static final String A5 = CMainFoundationStrings.A5;

  /** ISO-A6(paper size: mm).  */
  public static final String A6 = CMainFoundationStrings.A6;

  /** JIS-B4(paper size: mm). */
  public static final String B4 = CMainFoundationStrings.B4;

  /** JIS-B5(paper size: mm). */
  public static final String B5 = CMainFoundationStrings.B5;

  /** JIS-B6(paper size: mm). */
  public static final String B6 = CMainFoundationStrings.B6;

  /** Letter(paper size: mil). */
  public static final String LETTER = CMainFoundationStrings.LETTER;

  /** Legal(paper size: mil). */
  public static final String LEGAL = CMainFoundationStrings.LEGAL;

  /** Ledger(paper size: mil). */
  public static final String LEDGER = CMainFoundationStrings.LEDGER;

  /** Postcard media size(paper size: mm). */
  public static final String HAGAKI = CMainFoundationStrings.HAGAKI;

  /** "L" size(paper size: mm). */
  public static final String L = CMainFoundationStrings.L;

  /** Unknown. */
  public static final String UNKNOWN = CMainFoundationStrings.UNKNOWN;

  /** Other. */
  public static final String OTHER = CMainFoundationStrings.OTHER;

  /**
   * The hidden constructor for class to be utility class.
   */
  private CMediumSize() {}


  /**
   * Check whether the given value can be used with "CMediumSize" class for parameters.
   * @return "value" is valid(true) or not(false).
   * @param value Medium size value.
   */
  public static boolean isValid(String value) {
    // Throws NullPointerException on null. AUTO, MIXED, OTHER and UNKNOWN pass this check but have
    // no entry in the size table, so a size lookup for them returns null.
    return (value.equals(AUTO)
            || value.equals(MIXED)
            || value.equals(A3)
            || value.equals(A4)
            || value.equals(A5)
            || value.equals(A6)
            || value.equals(B4)
            || value.equals(B5)
            || value.equals(B6)
            || value.equals(LETTER)
            || value.equals(LEGAL)
            || value.equals(LEDGER)
            || value.equals(HAGAKI)
            || value.equals(L)
            || value.equals(OTHER)
            || value.equals(UNKNOWN));
    }
}
