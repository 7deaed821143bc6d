/*
 * Stand-in for the native library "moral_imageprocessing" (file format conversion), which cannot
 * be had: a Robolectric shadow of moral.CFileFormatConverter's native methods. It converts JPEG
 * pages (JFIF/EXIF) to a PDF holding one page per image, and PDF/A to PDF; any other conversion
 * fails as the library does for formats it cannot convert.
 */
package moral;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "moral.CFileFormatConverter")
public class ShadowCFileFormatConverter {

    @Implementation
    protected static boolean convert(String originalFileFormat, String targetFileFormat, String originalFilePath,
                                     String fileStoragePath, StringBuffer targetFilePath) {
        return convert(originalFileFormat, targetFileFormat, Collections.singletonList(originalFilePath),
                fileStoragePath, targetFilePath);
    }

    @Implementation
    protected static boolean convert(String originalFileFormat, String targetFileFormat, List originalFilePaths,
                                     String fileStoragePath, StringBuffer targetFilePath) {
        boolean toPdf = CFileFormat.PDF.equals(targetFileFormat) || CFileFormat.PDF_A.equals(targetFileFormat);
        if (!toPdf || originalFilePaths.isEmpty()) {
            return false;
        }
        String first = new File((String) originalFilePaths.get(0)).getName();
        int dot = first.lastIndexOf('.');
        File target = new File(fileStoragePath, (dot > 0 ? first.substring(0, dot) : first) + ".pdf");
        try {
            if (CFileFormat.PDF_A.equals(originalFileFormat) && originalFilePaths.size() == 1) {
                Files.copy(new File((String) originalFilePaths.get(0)).toPath(), target.toPath());
            } else if (CFileFormat.JFIF.equals(originalFileFormat) || CFileFormat.EXIF.equals(originalFileFormat)) {
                List<byte[]> pages = new ArrayList<>();
                for (Object path : originalFilePaths) {
                    pages.add(Files.readAllBytes(new File((String) path).toPath()));
                }
                scanner.JpegPdfWriter.writePdf(pages, target);
            } else {
                return false;
            }
        } catch (IOException | IllegalArgumentException e) {
            target.delete();
            return false;
        }
        targetFilePath.append(target.getPath());
        return true;
    }

    @Implementation
    protected static boolean convert(String originalFileFormat, String targetFileFormat, String originalFilePath,
                                     String fileStoragePath, List targetFilePaths) {
        // Splitting a multi-page file into single pages is not supported.
        return false;
    }

}
