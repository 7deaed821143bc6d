package moral;

import android.util.SparseArray;

/**
 * "Resolution" values for parameters.
 *
 * @see DPI_200
 * @see DPI_200x100
 * @see DPI_300
 * @see DPI_400
 * @see DPI_600
 * @see isValid
 */
public class CResolution {
  /** Parameter name for resolution. */
  public static final String KEY = CMainFoundationStrings.RESOLUTION;

  /** 200dpi */
  public static final String DPI_200 = CMainFoundationStrings.DPI_200;

  /** 200x100dpi */
  public static final String DPI_200x100 = CMainFoundationStrings.DPI_200x100;

  /** 300dpi */
  public static final String DPI_300 = CMainFoundationStrings.DPI_300;

  /** 400dpi */
  public static final String DPI_400 = CMainFoundationStrings.DPI_400;

  /** 600dpi */
  public static final String DPI_600 = CMainFoundationStrings.DPI_600;

  /**
   * Only square resolutions are in this table; DPI_200x100 is valid but maps to no dpi number.
   */
  private static final SparseArray RESOLUTIONS = new SparseArray();
  static {
    RESOLUTIONS.put(200, DPI_200);
    RESOLUTIONS.put(300, DPI_300);
    RESOLUTIONS.put(400, DPI_400);
    RESOLUTIONS.put(600, DPI_600);
    }

  /**
   * The hidden constructor for class to be utility class.
   */
  private CResolution() {}


  /**
   * Check whether the given value can be used with "CResolution" class for parameters.
   * @return "value" is valid(true) or not(false).
   * @param value Resolution value.
   */
  public static boolean isValid(String value) {
    // Throws NullPointerException on null.
    return (value.equals(DPI_200x100)
            || value.equals(DPI_200)
            || value.equals(DPI_300)
            || value.equals(DPI_400)
            || value.equals(DPI_600));

    }

  static String resolutionString(int dpi) {
    // Returns null for any dpi not in the table, for example 100.
    return (String)RESOLUTIONS.get(dpi);
    }

  static int resolutionValue(String resolution) {
    // A linear scan, since SparseArray is keyed by dpi and not by string; an unknown or null
    // string gives 0.
    for (int index = 0; index < RESOLUTIONS.size(); ++index) {
      if (((String)RESOLUTIONS.valueAt(index)).equals(resolution)) {
        return RESOLUTIONS.keyAt(index);
        }
      }

    // No resolution available.
    return 0;
    }
  }
