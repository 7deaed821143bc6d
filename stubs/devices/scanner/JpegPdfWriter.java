/*
 * Part of the stand-in devices: writes a PDF whose pages are JPEG images (used by the stand-in
 * scanners, and by the stand-in of the image processing library's PDF conversion).
 */
package scanner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class JpegPdfWriter {

    /** Writes a PDF with one page per JPEG image, each image filling its page. */
    public static void writePdf(List<byte[]> jpegs, File target) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        int n = jpegs.size();
        // objects: 1 catalog, 2 pages, then per page i: page (3+3i), image (4+3i), contents (5+3i)
        write(out, "%PDF-1.4\n");
        offsets.add(out.size());
        write(out, "1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) {
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        offsets.add(out.size());
        write(out, "2 0 obj\n<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>\nendobj\n");
        for (int i = 0; i < n; i++) {
            byte[] jpeg = jpegs.get(i);
            int[] info = jpegInfo(jpeg);
            float w = info[0] * 72f / info[3];
            float h = info[1] * 72f / info[3];
            String content = "q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q";
            offsets.add(out.size());
            write(out, (3 + 3 * i) + " 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h
                    + "] /Resources << /XObject << /Im0 " + (4 + 3 * i) + " 0 R >> >> /Contents " + (5 + 3 * i)
                    + " 0 R >>\nendobj\n");
            offsets.add(out.size());
            write(out, (4 + 3 * i) + " 0 obj\n<< /Type /XObject /Subtype /Image /Width " + info[0] + " /Height " + info[1]
                    + " /ColorSpace " + (info[2] == 1 ? "/DeviceGray" : "/DeviceRGB")
                    + " /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.length + " >>\nstream\n");
            out.write(jpeg);
            write(out, "\nendstream\nendobj\n");
            offsets.add(out.size());
            write(out, (5 + 3 * i) + " 0 obj\n<< /Length " + content.length() + " >>\nstream\n" + content
                    + "\nendstream\nendobj\n");
        }
        int xref = out.size();
        write(out, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            write(out, String.format("%010d 00000 n \n", offset));
        }
        write(out, "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        try (FileOutputStream fos = new FileOutputStream(target)) {
            out.writeTo(fos);
        }
    }

    /** Width, height, components and resolution (dpi, 72 when the file gives none) of a JPEG. */
    private static int[] jpegInfo(byte[] jpeg) {
        int dpi = 72;
        int i = 2;
        while (i + 9 < jpeg.length) {
            if ((jpeg[i] & 0xff) != 0xff) {
                break;
            }
            int marker = jpeg[i + 1] & 0xff;
            int length = ((jpeg[i + 2] & 0xff) << 8) | (jpeg[i + 3] & 0xff);
            // The density is read only from a JFIF header whose unit byte is 1 (dots per inch); a
            // density in dots per centimetre, or no JFIF header at all, leaves 72 dpi, and the Y
            // density is never read, so both page sides use the X density.
            if (marker == 0xe0 && jpeg[i + 4] == 'J' && jpeg[i + 11] == 1) {
                int density = ((jpeg[i + 12] & 0xff) << 8) | (jpeg[i + 13] & 0xff);
                if (density > 0) {
                    dpi = density;
                }
            } else if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
                int height = ((jpeg[i + 5] & 0xff) << 8) | (jpeg[i + 6] & 0xff);
                int width = ((jpeg[i + 7] & 0xff) << 8) | (jpeg[i + 8] & 0xff);
                return new int[] { width, height, jpeg[i + 9] & 0xff, dpi };
            }
            i += 2 + length;
        }
        throw new IllegalArgumentException("not a JPEG image");
    }

    private static void write(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.ISO_8859_1));
    }
}
