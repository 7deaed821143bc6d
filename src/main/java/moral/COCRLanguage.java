package moral;

/**
 * Language for OCR.
 *
 * @see LOCALE
 * @see DEVICE_DEFAULT
 * @see ENGLISH
 * @see JAPANESE
 * @see SIMPLIFIED_CHINESE
 * @see TRADITIONAL_CHINESE
 * @see HANGUL
 * @see isValid
 */
public class COCRLanguage {
  /** - Parameter name for language for OCR. */
  public static final String KEY = "OCRLanguage";

  /** Locale */
  public static final String LOCALE = "Locale";

  /** Device default */
  public static final String DEVICE_DEFAULT = CMainFoundationStrings.DEVICE_DEFAULT;

  /** English */
  public static final String ENGLISH = "English";

  /** Japanese */
  public static final String JAPANESE = "Japanese";

  /** Simplified chinese */
  public static final String SIMPLIFIED_CHINESE = "SimplifiedChinese";

  /** Traditional chinese */
  public static final String TRADITIONAL_CHINESE = "TraditionalChinese";

  /** Hangul */
  public static final String HANGUL = "Hangul";

  /**
   * The hidden constructor for class to be utility class.
   */
  private COCRLanguage() {}


  /**
   * Check whether the given value can be used with "COCRLanguage" class for parameters.
   * @return "value" is valid(true) or not(false).
   * @param value OCR language value.
   */
  public static boolean isValid(String value) {
    // Throws NullPointerException on null; LOCALE and DEVICE_DEFAULT are accepted alongside the
    // named languages.
    return (value.equals(LOCALE)
            || value.equals(DEVICE_DEFAULT)
            || value.equals(ENGLISH)
            || value.equals(JAPANESE)
            || value.equals(SIMPLIFIED_CHINESE)
            || value.equals(TRADITIONAL_CHINESE)
            || value.equals(HANGUL));
    }
  }
