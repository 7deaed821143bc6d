/*
 * Stand-in for the native library "moral_imageprocessing" (file format check), which cannot be
 * had: a Robolectric shadow of moral.CFileFormatChecker's native method. It checks the file's
 * signature bytes against the file format.
 */
package moral;

import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "moral.CFileFormatChecker")
public class ShadowCFileFormatChecker {

    @Implementation
    protected static boolean check(String format, String path) {
        byte[] head = new byte[8];
        int n;
        try (FileInputStream in = new FileInputStream(path)) {
            n = in.read(head);
        } catch (IOException e) {
            return false;
        }
        if (n < 4) {
            return false;
        }
        switch (format) {
            case CFileFormat.JFIF:
            case CFileFormat.EXIF:
                return (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8;
            case CFileFormat.PDF:
            case CFileFormat.PDF_A:
                return head[0] == '%' && head[1] == 'P' && head[2] == 'D' && head[3] == 'F';
            case CFileFormat.TIFF_SINGLE:
            case CFileFormat.TIFF_MULTI:
                return (head[0] == 'I' && head[1] == 'I' && head[2] == 42) || (head[0] == 'M' && head[1] == 'M' && head[3] == 42);
            case CFileFormat.PNG:
                return (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G';
            default:
                return false;
        }
    }
}
