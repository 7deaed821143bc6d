package moral;

/**
 * Duplex settings.
 *
 * @see SIMPLEX
 * @see DUPLEX
 * @see TUMBLE
 * @see isValid
 */
public class CPlex {
  //- Parameter name for duplex settings.
  public static final String KEY = CMainFoundationStrings.PLEX;

  // Single side scan.
  public static final String SIMPLEX = CMainFoundationStrings.SIMPLEX;

  // Duplex(long edge binding) scan.
  public static final String DUPLEX = CMainFoundationStrings.DUPLEX;

  // Duplex(short edge binding) scan.
  public static final String TUMBLE = CMainFoundationStrings.TUMBLE;

  /**
   * The hidden constructor for class to be utility class.
   */
  private CPlex() {}


  /**
   * Check whether the given value can be used with "CPlex" class for parameters.
   * @return "value" is valid(true) or not(false).
   * @param value Plex value.
   */
  public static boolean isValid(String value) {
    // Throws NullPointerException on null; the match is exact.
    return (value.equals(SIMPLEX) || value.equals(DUPLEX) || value.equals(TUMBLE));
    }
  }
