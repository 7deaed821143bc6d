/*
 * Asks native code whether the file at path is in the given format; the static block loads the
 * native libraries when the class is initialised.
 */
package moral;

class CFileFormatChecker {

    static {
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("moral_foundation");
        System.loadLibrary("moral_imageprocessing");
    }

    private CFileFormatChecker() {
    }

    static native boolean check(String format, String path);
}
