/*
 * Parses a PCL XL byte stream just far enough to count BeginPage operators. For each page it
 * records the last MediaSize attribute value seen before it, and for each SetColorSpace the last
 * ColorSpace value. read finds the text header, takes the byte order from the character before it,
 * then walks the binary part from the next line. It skips every data value, array and attribute by
 * its size, so that a payload byte is never mistaken for an operator. num builds multi-byte
 * numbers in the detected order.
 */
package jp.co.beltelio.printlib;

import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Test helper: reads PCL XL back: pages (BeginPage), MediaSize of each page and each SetColorSpace. */
public class PclXl {
    public static final int LETTER = 0;
    public static final int A4 = 2;
    public static final int GRAY = 1;
    public static final int RGB = 2;

    /**
     * pages counts BeginPage operators; mediaSizes gets one entry per page in stream order, and
     * colorSpaces one per SetColorSpace.
     */
    public int pages;
    public final List<Integer> mediaSizes = new ArrayList<>();
    public final List<Integer> colorSpaces = new ArrayList<>();

    public static PclXl read(byte[] data) {
        PclXl result = new PclXl();
        String text = new String(data, StandardCharsets.ISO_8859_1);
        int header = text.indexOf(" HP-PCL XL;");
        assertTrue("no PCL XL stream header", header > 0);
        // A ')' just before the header means numbers are little-endian; any other character leaves
        // them big-endian.
        boolean little = data[header - 1] == ')';
        int i = text.indexOf('\n', header) + 1;
        // value keeps only the most recent single number read, and array tags leave it unchanged;
        // -1 in mediaSize or colorSpace means no such attribute has been seen yet.
        long value = -1;
        int mediaSize = -1;
        int colorSpace = -1;
        while (i < data.length) {
            int b = data[i++] & 0xff;
            if (b == 0x1b) {
                break; // UEL: back to PJL
            }
            switch (b) {
                case 0xc0: value = data[i] & 0xff; i += 1; break;
                case 0xc1: case 0xc3: value = num(data, i, 2, little); i += 2; break;
                case 0xc2: case 0xc4: case 0xc5: value = num(data, i, 4, little); i += 4; break;
                // For these tags the next byte picks a one-byte length (0xc0) or a two-byte
                // length; then len elements of 1, 2 or 4 bytes are skipped, so 0xc9 with length 3
                // skips 6 bytes.
                case 0xc8: case 0xc9: case 0xca: case 0xcb: case 0xcc: case 0xcd: {
                    int lenType = data[i++] & 0xff;
                    int len = (int) num(data, i, lenType == 0xc0 ? 1 : 2, little);
                    i += lenType == 0xc0 ? 1 : 2;
                    int size = (b == 0xc8) ? 1 : (b == 0xc9 || b == 0xcb) ? 2 : 4;
                    i += len * size;
                    break;
                }
                case 0xd0: i += 2; break;
                case 0xd1: case 0xd3: i += 4; break;
                case 0xd2: case 0xd4: case 0xd5: i += 8; break;
                case 0xe0: i += 4; break;
                case 0xe1: case 0xe3: i += 8; break;
                case 0xe2: case 0xe4: case 0xe5: i += 16; break;
                // The id byte after the tag decides whether the last value becomes the media size
                // (0x25) or the color space (0x03); other ids are passed over.
                case 0xf8: {
                    int attr = data[i++] & 0xff;
                    if (attr == 0x25) mediaSize = (int) value;
                    if (attr == 0x03) colorSpace = (int) value;
                    break;
                }
                case 0xf9: i += 2; break;
                // 0xfa is followed by a four-byte length and then its payload, 0xfb by a one-byte
                // length and its payload.
                case 0xfa: i += 4 + (int) num(data, i, 4, little); break;
                case 0xfb: i += 1 + (data[i] & 0xff); break;
                case 0x43: // BeginPage
                    result.pages++;
                    result.mediaSizes.add(mediaSize);
                    break;
                case 0x6a: // SetColorSpace
                    result.colorSpaces.add(colorSpace);
                    break;
                default:
                    break; // other operators and white space
            }
        }
        return result;
    }

    /**
     * Reads n bytes starting at the offset, most significant first; when little is set the bytes
     * are taken from the end, so 0x34 0x12 with n = 2 gives 0x1234.
     */
    private static long num(byte[] data, int at, int n, boolean little) {
        long v = 0;
        for (int k = 0; k < n; k++) {
            int b = data[at + (little ? n - 1 - k : k)] & 0xff;
            v = (v << 8) | b;
        }
        return v;
    }
}
