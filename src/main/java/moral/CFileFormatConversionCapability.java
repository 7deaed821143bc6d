/*
 * Capability with one setting, TargetFileFormat, whose allowed values are JFIF, single- and
 * multi-page TIFF, PDF and DocuWorks, in that list order.
 */
package moral;

import java.util.ArrayList;
import java.util.List;

class CFileFormatConversionCapability extends CMainFileFormatConversionCapability {

    CFileFormatConversionCapability() {
        List values = new ArrayList();
        values.add(CFileFormat.JFIF);
        values.add(CFileFormat.TIFF_SINGLE);
        values.add(CFileFormat.TIFF_MULTI);
        values.add(CFileFormat.PDF);
        values.add(CFileFormat.XDW);
        addSettableValues("TargetFileFormat", values);
    }
}
