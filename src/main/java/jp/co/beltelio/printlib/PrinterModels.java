/*
 * Maps printer identification strings to a print language. extractModelName cuts the model part
 * out of a marker string, and detectLanguage searches that text for known model names, one group
 * after another. Any name that matches no group, or a null name, falls back to PCL.
 */
package jp.co.beltelio.printlib;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrinterModels {
    static protected final String[] aioModels = {
        "DocuPrint CM200",
        "FUJI XEROX DocuPrint CM200",
        "FUJI XEROX DocuPrint CM205",
        "NEC MultiWriter 5650F",
        "FUJI XEROX DocuPrint CM215",
        "FUJI XEROX DocuPrint CM115/118",
        "FUJI XEROX DocuPrint CP115/118",
        "FUJI XEROX DocuPrint CP116/119"
    };

    static protected final String[] sfpModels = {
        "DocuPrint CP200",
        "FUJI XEROX DocuPrint CP200",
        "FUJI XEROX DocuPrint CP205",
        "NEC MultiWriter 5650C",
        "FUJI XEROX DocuPrint CP215"
    };

    static protected final String[] bpdlModels = {
        "DocuPrint M115",
        "DocuPrint M118",
        "DocuPrint P115",
        "DocuPrint P118"
        };
    public static String extractModelName(String marker) {
        if(marker == null)
            return "";
        // Takes the leading run of characters before the first ';' or ','; for example, "DocuPrint
        // CP200;X" gives "DocuPrint CP200", and a marker starting with ';' gives "".
        Pattern p = Pattern.compile("^[^;,]+", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(marker);
        if(m.find())
            return m.group();
        else
            return "";
    }

    /**
     * Matching is a case-sensitive substring test, and the group order decides the result: AIO
     * models are checked before SFP and BPDL.
     */
    public static ePrintLanguageType detectLanguage(String modelName) {
        if(modelName != null) {
            for(String model : aioModels) {
                if(modelName.indexOf(model) != -1)
                    return ePrintLanguageType.HBPL_AIO;
            }
            for (String model:sfpModels) {
                if(modelName.indexOf(model) != -1)
                    return ePrintLanguageType.HBPL_SFP;
            }
            for (String model:bpdlModels) {
                if(modelName.indexOf(model) != -1)
                    return ePrintLanguageType.BPDL;
            }
        }
        return ePrintLanguageType.PCL;
    }
}
