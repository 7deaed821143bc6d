package moral;

/**
 * Direction of medium.
 *
 * @see SEF
 * @see LEF
 * @see UNKNOWN
 */
public class CMediumDirection {
  /** Parameter name for medium direction. */
  public static final String KEY = CMainFoundationStrings.MEDIUM_DIRECTION;

  /** Short edge feeder. */
  public static final String SEF = CMainFoundationStrings.SEF;

  /** Long edge feeder. */
  public static final String LEF = CMainFoundationStrings.LEF;

  /** Unknown */
  public static final String UNKNOWN = CMainFoundationStrings.UNKNOWN;

  /**
   * The hidden constructor for class to be utility class.
   */
  private CMediumDirection() {}


  /**
   * Check whether the given value can be used with "CMediumDirection" class for parameters.
   * @return "value" is valid(true) or not(false).
   * @param value Medium direction value.
   */
  public static boolean isValid(String value) {
    // A null value throws NullPointerException, because equals is called on it; matching is exact
    // and case sensitive.
    return (value.equals(SEF) || value.equals(LEF) ||  value.equals(UNKNOWN));
    }
  }
