package moral;

/**
 * <p>
 * CImageProcessing manages the basic information of the library.
 * </p>
 * <p>
 * CImageProcessing has following responsibility.
 * </p>
 * <ul>
 * <li>provides the basic information of the library,</li>
 * <li>ensures the consistency between the libraries, and</li>
 * <li>creates the CFileFormatConverter.</li>
 * </ul>
 */
public class CImageProcessing {

    static {

        // The foundation library is loaded before this native library because this one depends on
        // it, and class loading fails if the versions or destination do not match.
        CLog.i("loaded MORALImageProcessing-FX_IBG-release-2.1.3");

        // ensures loading moral_foundation.
        CFoundation.version();

        // loads the shared library.
        System.loadLibrary("moral_imageprocessing");

        // checks the consistency between native library and Java library.
        CVersionChecker.checkSameVersion(nativeVersion(), version());

        // checks the dependency of shared library.
        CVersionChecker.checkMinimumVersion("moral.CFoundation", "2.1.4", true);

        // The destination must equal the FX_IBG value returned by destination() in this class.
        CVersionChecker.checkSameDestination("moral.CFoundation", "FX_IBG", true);
    }

    /** The CFileFormatCoverter used in this MORAL instance. */
    private static final IFileFormatConverter sConverter;

    /**
     * Constructor of {@code CImageProcessing}.
     */
    private CImageProcessing() {
    }

    /**
     * Gets the file format converter.
     *
     * @return The CFileFormatCoverter for this MORAL instance.
     */
    public static IFileFormatConverter fileFormatConverter() {
        // Set once in the second static block, so every caller shares the same converter.
        return sConverter;
    }

    /**
     * Gets the destination of the prebuilt library.
     *
     * @return the destination of the prebuilt library.
     */
    public static String destination() {
        return ("FX_IBG");
    }


    static {
        // Runs after the first static block, so the converter is created only once the native
        // library has loaded and its versions have been checked.
        sConverter = new CFileFormatConverter();
    }


    /**
     * Gets the native version of the prebuilt library.
     *
     * @return the version number of the prebuilt library.
     */
    private static native String nativeVersion();


    /**
     * Gets the version of the CImageProcessing.
     *
     * @return the version number of the CImageProcessing.
     */
    public static String version() {
        return ("2.1.3");
    }

}
