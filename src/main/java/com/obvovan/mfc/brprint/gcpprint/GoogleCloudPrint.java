/*
 * Talks to the Google Cloud Print web service for one signed-in account: it lists the account's
 * printers, fetches one printer's capabilities or connection status, and uploads local PDF or JPEG
 * files as print jobs. The read calls go through the shared HttpURLConnection mCon, and uploads go
 * through an Apache HttpClient in mHttpclient. Each response is read as UTF-8 text and mapped by
 * Gson in translateJson onto CloudPrinters, PrinterXpsInfors, PrinterPpdInfors or CloudPrintJob.
 * Printing runs printDocument, prePrintJudge, createCaps, getMimeType, printJobs, printJob,
 * sendJob and creatPost in that order, and the caps JSON is built by hand from the feature list
 * that GoogleClouedPrinterSpecs derives from a PrinterConnectInfo. setAuthCode must be called
 * before any request, because the code is sent as an OAuth Authorization header. closeHttpClient
 * and closeHttpConnect cancel a running call by raising a flag that the call checks, so it reports
 * STOP_PRINT or STOP_CONNECT.
 */
package com.obvovan.mfc.brprint.gcpprint;

import com.obvovan.mfc.brprint.generic.PrinterConnectInfo;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * One instance holds the auth code, the cancellation flags and the upload-progress counters as
 * plain instance fields, so two print jobs running at once on the same instance would read and
 * overwrite each other's state.
 */
public class GoogleCloudPrint {

    // Google Cloud print API
    private static final String GOOGLE_CLOUD_PRINT_URL = "https://www.google.com/cloudprint/search?output=json";
    /**
     * Printer lookup endpoint. getPrinterInfo and getPrinterStatus append the printer id, then
     * CDD_OFF and OUTPUT_TYPE, so the reply carries non-CDD capabilities as JSON.
     */
    private static final String GCP_PRINTINFO_URL = "https://www.google.com/cloudprint/printer?printerid=";
    /**
     * Caps-format codes that preJudge accepts: 0 and 1, which setPrintList stores under
     * PrinterCapsFormat, plus the XPS and PPD codes that createCaps handles.
     */
    private final int[] capsTypesArray = new int[] {
            0, 1, 1000, 1001, 1002, 1003, 2000, 2001, 2002
    };
    private String[] mPrintFiles;
    /**
     * Copied from the PrinterConnectInfo in printDocument. It is only used further once it has
     * been checked to be NOT_SUPPROT_PDF or SUPPROT_PDF.
     */
    private int mSupportedContentTypes;
    private String mUsername = "";
    /**
     * Set in the constructor and sent as the X-CloudPrint-Proxy header on the printer-info, status
     * and submit requests, but not on the search request in getPrinters.
     */
    private String source = "";
    /**
     * OAuth access token from setAuthCode, sent as "OAuth " plus the code. An empty value makes
     * preJudge return ERROR_LOGIN for printDocument and getPrinterInfo.
     */
    private String mAuthCode = "";
    // GCP RESULT
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_EXCEPTION_ERROR = 1;
    /**
     * Connection-state codes produced by setPrintStatus and returned by getPrinterStatus, next to
     * RESULT_GET_STATUS_ERROR and STOP_CONNECT.
     */
    public static final int RESULT_SUCCESS_ONLINE = 95;
    public static final int RESULT_SUCCESS_OFFLINE = 96;
    public static final int RESULT_SUCCESS_DORMANT = 97;
    public static final int RESULT_SUCCESS_UNKNOWN = 98;
    public static final int RESULT_PRINT_NOT_FOUND = 99;
    /**
     * Reported when closeHttpClient (upload) or closeHttpConnect (read) has cancelled the running
     * call.
     */
    public static final int STOP_PRINT = 18;
    public static final int STOP_CONNECT = 19;
    /**
     * Content-type capability values stored in PrinterConnectInfo by getGcpSupportContentType. Any
     * other value makes printDocument fail with ERROR_CONTENT_TYPES.
     */
    private static final int NOT_SUPPROT_PDF = 0;
    private static final int SUPPROT_PDF = 1;//pdf support
    /**
     * Caps-format codes. createCaps builds XPS-style caps for 1000 to 1003 and PPD-style caps for
     * 2000 to 2002, and getPrintConnectStatus parses any code below PPD as an XPS reply.
     */
    private static final int XPS = 1000;
    private static final int XPS_BR = 1001;
    private static final int XPS_NS = 1002;
    private static final int XPS_PRIVATE = 1003;
    private static final int PPD = 2000;
    private static final int PPD_MINI = 2001;
    private static final int PPD_PS = 2002;
    /**
     * Codes that savePrinterInfo switches on. They match the 0 (XPS) and 1 (PPD) that setPrintList
     * stores for each listed printer.
     */
    private static final int XPS_FORMAT = 0;
    private static final int PPD_FORMAT = 1;
    /**
     * Keys of each map that setPrintList adds to the printer list returned by getPrinters.
     */
    private static final String PRINTER_NAME = "PrinterName";
    private static final String PRINTERNA_ID = "PrinterId";
    private static final String PRINTER_CAPS_FORMAT = "PrinterCapsFormat";
    private static final String PRINTER_CONNECTION_STATUS = "PrinterConnectionStatus";
    // GCP MIME TYPE
    private static final String MINI_TYPE_PDF = "application/pdf";
    private static final String MINI_TYPE_IMAGE = "image/jpeg";
    // GCP OTHER CONST
    private static final String BROTHER_FLAG = "Brother";
    /**
     * As a Java literal this is three backslashes followed by BROTHER_FLAG, ten characters in all.
     * That is why callers compare substring(0, 10) and then drop eleven characters, which removes
     * the flag plus one separator.
     */
    private static final String BROTHER_PPD_FLAG = "\\\\\\Brother";
    private static final String CLOUD_PRINT_PROXY = "X-CloudPrint-Proxy";
    private static final String AUTHORIZATION = "Authorization";
    private static final String OAUTH = "OAuth ";
    private static final String MIDDLE_LINE = "-";
    private static final String KEY = "key";
    private static final String DEFAULTS = "defaults";
    private static final String CDD_OFF = "&use_cdd=false";
    private static final String FEATURE = "Feature";
    private static final String CAPS_PARA_DEF = "ParameterDef";
    private static final String OUTPUT_TYPE = "&output=json";
    private static final String POINT = ".";
    public static final int ERROR_NO_DATA = 3;
    public static final int ERROR_LOGIN = 4;
    public static final int ERROR_NOT_LOGIN = 5;
    public static final int ERROR_MALFORMED_URL = 6;
    public static final int ERROR_OPEN_STREAM = 7;
    public static final int ERROR_NOT_FIND_PRINTER = 8;
    public static final int ERROR_CAPS_FORMAT = 9;
    public static final int ERROR_CONTENT_TYPES = 10;
    public static final int ERROR_MAKE_DATA = 11;
    public static final int ERROR_CLIENT_PROTOCOL = 12;
    public static final int ERROR_ILLEGAL_STATE_EXCEPTION = 13;
    public static final int ERROR_NULL_POINTER = 14;
    public static final int ERROR_FILE_NOTFINDED = 15;
    public static final int ERROR_SETTINGS = 16;
    public static final int ERROR_PRINT = 17;
    public static final int ERROR_IO_EXCEPTION = 2;
    public static final int RESULT_GET_STATUS_ERROR = 94;
    /**
     * Length thresholds and substring offsets. Each threshold used before a contains call equals
     * the length of the text being searched for, so the length test only skips strings too short
     * to match.
     */
    public static final int NUM_FIFTEEN = 15;
    public static final int NUM_ELEVEN = 11;
    public static final int NUM_TEN = 10;
    public static final int NUM_NIGHT = 9;
    public static final int NUM_EIGHT = 8;
    public static final int NUM_SEVEN = 7;
    public static final int NUM_SIX = 6;
    public static final int NUM_THREE = 3;
    public static final int NUM_TWO = 2;
    /**
     * Percent scale for upload progress: the byte ratio times 100, held at 99 until the last
     * file's submit response reports success.
     */
    public static final int DEFAULT_VALUE = 100;
    public static final int NUM_HUNDRED = 100;
    public static final int NUM_NIGHTY = 99;
    private static final String COMMA = ",";

    /**
     * JSON fragments concatenated by the caps builders. CAPS_OPTION_LEFT_PARENTHESIS closes an
     * option's name string, the options array and the feature object in one step.
     */
    private static final String CAPS_OPTION = "\"options\":[{\"name\":\"";
    private static final String CAPS_OPTION_LEFT_PARENTHESIS = "\"}]}";
    private static final String CAPS_VALUE = "\"value\":\"";
    private static final String CAPS__PPD_NAME = "\"name\":\"";
    private static final String CAPS_LEFT_PARENTHESIS = "{";
    private static final String CAPS_RIGHT_PARENTHESIS = "}";
    private static final String CAPS_TYPE = "\"type\":\"";
    private static final String CAPS_COMMA = "\",";
    private static final String CAPS_CAPABLITYIES = "{\"capabilities\":[";
    private static final String CAPS_NAME = "\"name\":\"psk:";
    private static final String CAPS_NS_FLAG = "ns0000_";
    private static final String CAPS_NS_NAME = "\"name\":\"";
    private static final String CAPS_RIGHT = "]}";
    private static final String CAPS_SLASH = "\"";
    private static final String UNDER_LINE = "_";
    private static final String FALSE = "false";
    private static final String NAME = "name";
    private static final String TYPE = "type";
    /**
     * Must be set before printDocument, since sendJob calls it on each progress update and after
     * the last file without a null check.
     */
    public PrintProgressListener printListener;
    /**
     * printDocSize is the byte total of every file to send, copies included. transferred is the
     * running byte count across files, and preTransferred is that count at the end of the previous
     * file. isNextFile tells the progress listener in sendJob to add preTransferred.
     */
    long printDocSize = 0;
    long transferred = 0;
    long preTransferred = 0;
    Boolean isNextFile = false;
    int persent = 0;
    /**
     * Replaced by a new client in each sendJob call; closeHttpClient shuts down whichever instance
     * is current.
     */
    private HttpClient mHttpclient = new DefaultHttpClient();
    /**
     * Cancellation flags. closeHttpClient and closeHttpConnect raise them, and the method that
     * observes them clears them and reports STOP_PRINT or STOP_CONNECT.
     */
    private Boolean stopHttpClient = false;
    private Boolean stopHttpConnect = false;
    /**
     * The connection currently in use by getPrinters, getPrinterInfo or getPrinterStatus, kept in
     * a field so that closeHttpConnect can disconnect it.
     */
    private HttpURLConnection mCon = null;

    /**
     * Receives upload progress as 0 to 99 while bytes flow, then 100 once the last file's submit
     * response reports success.
     */
    public interface PrintProgressListener {
        void transferredPercent(int percent);
    }

    public GoogleCloudPrint() {
        source = "sample-print-proxy";
    }

    /**
     * Returns true, meaning reject, when sbCapList is null or any of type, key or name is null or
     * empty. The caps builders then drop the whole caps string and return null on the first such
     * entry.
     */
    private Boolean capsContentJudge(String type, String key, String name, StringBuilder sbCapList) {
        if (sbCapList == null || type == null || key == null || name == null) {
            return true;
        }
        if (sbCapList.equals("") || type.equals("") || key.equals("") || name.equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Confirms that every multipart part was built. creatPost only creates the POST when this
     * returns true, and otherwise returns null.
     */
    private Boolean checkEntity(InputStreamBody cb, StringBody title, StringBody capsFormat,
            StringBody printerid, StringBody caps) {

        if (cb == null) {
            return false;
        }
        if (title == null || capsFormat == null || printerid == null || caps == null) {
            return false;
        }
        return true;
    }

    /**
     * Returns 1 (SUPPROT_PDF) as soon as one tag of at least seven characters contains
     * BROTHER_FLAG, else 0. A null tag element throws inside the loop, and the catch returns the
     * result found so far, which is still 0 because a hit breaks out first.
     */
    private int checkTags(String[] tags) {
        int result = 0;
        try {
            if (tags != null) {
                for (int i = 0; i < tags.length; i++) {
                    if (tags[i].length() >= NUM_SEVEN && tags[i].contains(BROTHER_FLAG)) {
                        result = 1;
                        break;
                    }
                }
            }
        } catch (NullPointerException e) {
        }
        return result;
    }

    /**
     * Builds the multipart submit request: the file bytes as the "content" part plus contentType,
     * title, printerid and capabilities text parts, with the proxy and OAuth headers. The caller's
     * GcpMultipartEntity becomes the body, so its progress listener sees the bytes as they are
     * written. Returns null when a part cannot be made.
     */
    private HttpPost creatPost(String printerid, StringBuilder sbCapList, byte[] data, String contentType,
            GcpMultipartEntity entity) {

        InputStreamBody cb = null;
        StringBody gcpTitle = null;
        StringBody gcpContentType = null;
        StringBody gcpPrinterId = null;
        StringBody caps = null;
        HttpPost gcphttppost = null;
        String gcpJobTitle;
        try {
            // The title is computed once, so the file part's file name and the title field carry
            // the same text.
            gcpJobTitle = createJobTitle();
            cb = new InputStreamBody(new ByteArrayInputStream(data), contentType, gcpJobTitle);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
        try {
            gcpTitle = new StringBody(gcpJobTitle);
            gcpContentType = new StringBody(contentType);
            gcpPrinterId = new StringBody(printerid);
            caps = new StringBody(sbCapList.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalArgumentException ei) {
            ei.printStackTrace();
            return null;
        }
        // When a part is missing, the entity is left empty and the method returns null.
        if (checkEntity(cb, gcpTitle, gcpContentType, gcpPrinterId, caps)) {
            gcphttppost = new HttpPost("https://www.google.com/cloudprint/submit?output=json");
            gcphttppost.setHeader(CLOUD_PRINT_PROXY, source);
            gcphttppost.setHeader(AUTHORIZATION, OAUTH + mAuthCode);
            entity.addPart("content", cb);
            entity.addPart("contentType", gcpContentType);
            entity.addPart("title", gcpTitle);
            entity.addPart("printerid", gcpPrinterId);
            entity.addPart("capabilities", caps);
            gcphttppost.setEntity(entity);
        }
        return gcphttppost;
    }

    /**
     * Chooses the caps builder by format code. Codes 0 and 1, although accepted by preJudge, fall
     * to default and return null, which printDocument reports as ERROR_SETTINGS.
     */
    private StringBuilder createCaps(int capsFormat, PrinterConnectInfo info) {
        StringBuilder result = new StringBuilder();
        switch (capsFormat) {
            case XPS:
            case XPS_BR:
            case XPS_NS:
            case XPS_PRIVATE:
                result = createXpsCapalities(info);
                break;
            case PPD_MINI:
            case PPD:
            case PPD_PS:
                result = createPpdCapalities(info);
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * The title is the job prefix plus today's date in the default locale's date style, so jobs
     * sent on the same day share a title. The catch falls back to the bare prefix.
     */
    private String createJobTitle() {
        Date printDate;
        try {
            printDate = new Date();
            DateFormat df = DateFormat.getDateInstance();
            return "BrotherJob-" + df.format(printDate);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return "BrotherJob";
        }
    }

    /**
     * Serialises the PPD feature list. Example: entries {ParameterDef, key K1, name V1} and
     * {Feature, key K2, name V2} give
     * {"capabilities":[{"name":"K1","type":"ParameterDef","value":"V1"},{"name":"K2","type":"Feature","options":[{"name":"V2"}]}]}.
     * Keys and names are inserted verbatim, so they must already be valid inside a JSON string.
     */
    private StringBuilder createPpdCapalities(PrinterConnectInfo info) {
        StringBuilder sbCapList = new StringBuilder();
        List<Map<String, String>> featureList = new ArrayList<Map<String, String>>();
        GoogleClouedPrinterSpecs capalities = new GoogleClouedPrinterSpecs();
        featureList = capalities.setGcpPpdSpec(info);
        // A null list from the specs helper yields null, which printDocument reports as
        // ERROR_SETTINGS.
        if (featureList == null) {
            return null;
        }
        int listSize = featureList.size();
        for (int i = 0; i < listSize; i++) {
            String type = featureList.get(i).get(TYPE);
            String key = featureList.get(i).get(KEY);
            String name = featureList.get(i).get(NAME);
            if (capsContentJudge(type, key, name, sbCapList)) {
                return null;
            }
            if (type.equals(CAPS_PARA_DEF)) {
                // Only index 0 writes the opening object and array. Each later entry is preceded
                // by the comma appended after the entry before it.
                if (i == 0) {
                    sbCapList.append(CAPS_CAPABLITYIES);
                }
                sbCapList.append(CAPS_LEFT_PARENTHESIS);
                sbCapList.append(CAPS__PPD_NAME + key + CAPS_COMMA);
                sbCapList.append(CAPS_TYPE + type + CAPS_COMMA);
                sbCapList.append(CAPS_VALUE + name + CAPS_SLASH + CAPS_RIGHT_PARENTHESIS);
            } else if (type.equals(FEATURE)) {
                if (i == 0) {
                    sbCapList.append(CAPS_CAPABLITYIES);
                }
                sbCapList.append(CAPS_LEFT_PARENTHESIS);
                sbCapList.append(CAPS__PPD_NAME + key + CAPS_COMMA);
                sbCapList.append(CAPS_TYPE + type + CAPS_COMMA);
                sbCapList.append(CAPS_OPTION + name + CAPS_OPTION_LEFT_PARENTHESIS);
            }
            // A comma goes after every entry except the last, which gets "]}" to close both the
            // capabilities array and the outer object.
            sbCapList.append((i < listSize - 1) ? COMMA : CAPS_RIGHT);
        }
        return sbCapList;
    }

    /**
     * Serialises the XPS feature list with the same framing as the PPD builder. Each entry is
     * handed to the parameter or feature helper, which appends to and returns the same
     * StringBuilder.
     */
    private StringBuilder createXpsCapalities(PrinterConnectInfo info) {
        StringBuilder sbCapList = new StringBuilder();
        List<Map<String, String>> featureList = new ArrayList<Map<String, String>>();
        GoogleClouedPrinterSpecs capalities = new GoogleClouedPrinterSpecs();
        featureList = capalities.setXpsGcpSpec(info);
        if (featureList == null) {
            return null;
        }
        int listSize = featureList.size();
        for (int i = 0; i < listSize; i++) {
            String type = featureList.get(i).get(TYPE);
            if (capsContentJudge(type, featureList.get(i).get(KEY), featureList.get(i).get(NAME),
                    sbCapList)) {
                return null;
            }
            if (type.equals(CAPS_PARA_DEF)) {
                sbCapList = createXpsParameterCapalities(featureList, i, sbCapList);
            } else if (type.equals(FEATURE)) {
                sbCapList = createXpsFeatureCapalities(featureList, i, sbCapList);
            }
            sbCapList.append((i < listSize - 1) ? COMMA : CAPS_RIGHT);
        }
        return sbCapList;
    }

    /**
     * Writes one XPS Feature entry. A key of seven or more characters containing ns0000_ has every
     * underscore turned into a colon and is written without a prefix, so "ns0000_K" becomes
     * "name":"ns0000:K". Any other key gets the psk: prefix, so "K" becomes "name":"psk:K". The
     * chosen option is written as a one-element options array.
     */
    private StringBuilder createXpsFeatureCapalities(List<Map<String, String>> featureList, int i,
            StringBuilder sbCapList) {
        String type = featureList.get(i).get(TYPE);
        String key = featureList.get(i).get(KEY);
        String name = featureList.get(i).get(NAME);
        // The opening object and array are written only for the first entry; see
        // createXpsCapalities.
        if (i == 0) {
            sbCapList.append(CAPS_CAPABLITYIES);
        }
        sbCapList.append(CAPS_LEFT_PARENTHESIS);
        if (key != null && key.length() >= NUM_SEVEN && key.contains(CAPS_NS_FLAG)) {
            key = key.replace(UNDER_LINE, ":");
            sbCapList.append(CAPS_NS_NAME + key + CAPS_SLASH + COMMA);
        } else {
            sbCapList.append(CAPS_NAME + key + CAPS_SLASH + COMMA);
        }
        sbCapList.append(CAPS_TYPE + type + CAPS_COMMA);
        sbCapList.append(CAPS_OPTION + name + CAPS_OPTION_LEFT_PARENTHESIS);
        return sbCapList;
    }

    /**
     * Writes one XPS ParameterDef entry, like the feature helper except in two ways. Namespaced
     * keys keep their underscores, so "ns0000_K" is written unchanged. The value is written as a
     * "value" string rather than an options array.
     */
    private StringBuilder createXpsParameterCapalities(List<Map<String, String>> featureList, int i,
            StringBuilder sbCapList) {
        String type = featureList.get(i).get(TYPE);
        String key = featureList.get(i).get(KEY);
        String name = featureList.get(i).get(NAME);
        if (i == 0) {
            sbCapList.append(CAPS_CAPABLITYIES);
        }
        sbCapList.append(CAPS_LEFT_PARENTHESIS);
        if (key != null && key.length() >= NUM_SEVEN && key.contains(CAPS_NS_FLAG)) {
            sbCapList.append(CAPS_NS_NAME + key + CAPS_SLASH + COMMA);
        } else {
            sbCapList.append(CAPS_NAME + key + CAPS_SLASH + COMMA);
        }
        sbCapList.append(CAPS_TYPE + type + CAPS_COMMA);
        sbCapList.append(CAPS_VALUE + name + CAPS_SLASH + CAPS_RIGHT_PARENTHESIS);
        return sbCapList;
    }

    /**
     * Used by getPrinters. If the failure followed closeHttpConnect, it reports STOP_CONNECT,
     * clears the flag and disconnects mCon again. Otherwise it logs the exception and reports
     * errorInfo.
     */
    private GooglePrintResult getConnectExceptionResult(Object e, int errorInfo) {
        GooglePrintResult responseResult = new GooglePrintResult();
        if (stopHttpConnect) {
            responseResult.setResult(STOP_CONNECT);
            stopHttpConnect = false;
            mCon.disconnect();
        } else {
            if (e instanceof IOException) {
                ((IOException) e).printStackTrace();
            } else if (e instanceof NullPointerException
                    || e instanceof FileNotFoundException) {
                ((NullPointerException) e).printStackTrace();
            }
            responseResult.setResult(errorInfo);
        }
        return responseResult;
    }

    /**
     * Decides PDF support in three steps, and the first that applies wins. Content types that
     * contain "application/pdf" (15 characters, hence the length floor) give SUPPROT_PDF, as
     * "image/jpeg,application/pdf" does. Otherwise a non-empty color support list gives
     * SUPPROT_PDF. Otherwise the printer tags decide through checkTags.
     */
    private int getGcpSupportContentType(String supportedContentTypes, String[] printTags,
            List outPaperTypeList) {

        int result = NOT_SUPPROT_PDF;
        if (supportedContentTypes != null
                && supportedContentTypes.length() >= NUM_FIFTEEN
                && supportedContentTypes.contains(MINI_TYPE_PDF)) {
            result = SUPPROT_PDF;
        } else {
            if (outPaperTypeList != null && outPaperTypeList.size() != 0) {
                result = SUPPROT_PDF;
            } else {
                result = checkTags(printTags);
            }
        }
        return result;
    }

    /**
     * Picks the upload MIME type from the file names. A single PDF gives application/pdf only when
     * PDF is supported, and "" otherwise. One or more JPEGs give image/jpeg. Several PDFs, mixed
     * types or other extensions give "", which printDocument turns into ERROR_SETTINGS.
     */
    private String getMimeType(List files, int supportedContentTypes) {
        String mimeType = "";
        Boolean isPdf = false;
        Boolean isImage = isImageFile(files);
        isPdf = isPdfFile(files);
        if (files.size() == 1) {
            if (isPdf) {
                if (supportedContentTypes == SUPPROT_PDF) {
                    mimeType = MINI_TYPE_PDF;
                }
            } else if (isImage) {
                mimeType = MINI_TYPE_IMAGE;
            }
        }
        if (files.size() > 1) {
            if (isPdf) {
                mimeType = "";
            } else if (isImage) {
                mimeType = MINI_TYPE_IMAGE;
            }
        }
        return mimeType;
    }

    /**
     * Looks only at the first printer in the reply. A null reply, a success field equal to
     * "false", or no printer entry gives RESULT_PRINT_NOT_FOUND; otherwise setPrintStatus maps its
     * connection status.
     */
    private int getPpdPrinterStatus(PrinterPpdInfors printer) {
        int printerInfo = RESULT_PRINT_NOT_FOUND;
        if (printer == null || printer.success.equals(FALSE)) {
            return RESULT_PRINT_NOT_FOUND;
        }
        PrinterPpdInfors$PpdPrinters[] printers = printer.getPrinters();
        if (printers == null) {
            printerInfo = RESULT_PRINT_NOT_FOUND;
        } else {
            PrinterPpdInfors$PpdPrinters printerPpdInfo = printers[0];
            if (printerPpdInfo == null) {
                printerInfo = RESULT_PRINT_NOT_FOUND;
            } else {
                String connectionStatus = printerPpdInfo.getConnectionStatus();
                printerInfo = setPrintStatus(connectionStatus);
            }
        }
        return printerInfo;
    }

    /**
     * Chooses the reply model by caps format. Codes below PPD (2000), such as 0, 1 or 1003, are
     * parsed as XPS, and 2000 and above as PPD. A null reply gives RESULT_PRINT_NOT_FOUND.
     */
    private int getPrintConnectStatus(String responseStr, int capsFormatType) {
        int printerInfo = 0;
        PrinterXpsInfors xpsPrinter = new PrinterXpsInfors();
        PrinterPpdInfors ppdPrinter = new PrinterPpdInfors();
        if (responseStr == null) {
            printerInfo = RESULT_PRINT_NOT_FOUND;
        } else if (capsFormatType < PPD) {
            xpsPrinter = (PrinterXpsInfors) translateJson(new StringReader(responseStr),
                    xpsPrinter);
            printerInfo = getXpsPrinterStatus(xpsPrinter);
        } else {
            ppdPrinter = (PrinterPpdInfors) translateJson(new StringReader(responseStr),
                    ppdPrinter);
            printerInfo = getPpdPrinterStatus(ppdPrinter);
        }
        return printerInfo;
    }

    /**
     * Used by sendJob. If the failure followed closeHttpClient, it reports STOP_PRINT, clears the
     * flag and shuts the client down. Otherwise it logs the exception and reports errorInfo.
     */
    private GooglePrintResult getPrintExceptionResult(Object object, int errorInfo) {
        GooglePrintResult responseResult = new GooglePrintResult();
        if (stopHttpClient) {
            responseResult.setResult(STOP_PRINT);
            stopHttpClient = false;
            mHttpclient.getConnectionManager().shutdown();
        } else {
            if (object instanceof IOException) {
                ((IOException) object).printStackTrace();
            } else if (object instanceof ClientProtocolException) {
                ((ClientProtocolException) object).printStackTrace();
            } else if (object instanceof IllegalStateException) {
                ((IllegalStateException) object).printStackTrace();
            } else if (object instanceof NullPointerException) {
                ((NullPointerException) object).printStackTrace();
            }
            responseResult.setResult(errorInfo);
        }
        return responseResult;
    }

    // Get GCP Printer list
    private List getPrinterList(String responseStr) {
        // Returns an empty list for a null reply or JSON that does not parse. Otherwise it returns
        // whatever CloudPrinters.getPrinters gives, which getPrinters checks for null.
        List<CloudPrinter> gcpPrinters = new ArrayList<CloudPrinter>();
        CloudPrinters cpp = new CloudPrinters(false);
        if (responseStr != null) {
            cpp = (CloudPrinters) translateJson(new StringReader(responseStr), cpp);
            if (cpp == null) {
                return gcpPrinters;
            }
            gcpPrinters = cpp.getPrinters();
        }
        return gcpPrinters;
    }

    /**
     * Used by getPrinterStatus. It returns STOP_CONNECT, after clearing the flag and
     * disconnecting, when the failure followed closeHttpConnect, and otherwise returns errorInfo
     * unchanged.
     */
    private int getStatusExceptionResult(Object object, int errorInfo) {
        if (stopHttpConnect) {
            errorInfo = STOP_CONNECT;
            stopHttpConnect = false;
            mCon.disconnect();
        } else {
            if (object instanceof IOException) {
                ((IOException) object).printStackTrace();
            } else if (object instanceof MalformedURLException) {
                ((MalformedURLException) object).printStackTrace();
            } else if (object instanceof NullPointerException) {
                ((NullPointerException) object).printStackTrace();
            }
        }
        return errorInfo;
    }

    /**
     * XPS counterpart of getPpdPrinterStatus. It applies the same first-printer-only rule and the
     * same RESULT_PRINT_NOT_FOUND cases.
     */
    private int getXpsPrinterStatus(PrinterXpsInfors printer) {
        int printerInfo = RESULT_PRINT_NOT_FOUND;
        if (printer == null || printer.success.equals(FALSE)) {
            return RESULT_PRINT_NOT_FOUND;
        }
        PrinterXpsInfors$XpsPrinters[] printers = printer.getPrinters();
        if (printers == null) {
            printerInfo = RESULT_PRINT_NOT_FOUND;
        } else {
            PrinterXpsInfors$XpsPrinters printerXpsInfo = printers[0];
            if (printerXpsInfo == null) {
                printerInfo = RESULT_PRINT_NOT_FOUND;
            } else {
                String connectionStatus = printerXpsInfo.getConnectionStatus();
                printerInfo = setPrintStatus(connectionStatus);
            }
        }
        return printerInfo;
    }

    /**
     * True only when the list is non-empty and every name has one of the listed extensions,
     * compared case-insensitively; the first other name returns false. The extension is the text
     * after the last dot, or the whole name when there is no dot.
     */
    private boolean isImageFile(List files) {
        Boolean isImage = false;
        int size = files.size();
        for (int i = 0; i < size; i++) {
            String str =
                    ((String) files.get(i)).substring(((String) files.get(i)).lastIndexOf(POINT,
                            ((String) files.get(i)).length()) + 1, ((String) files.get(i)).length());
            if ("jpg".equalsIgnoreCase(str) || "jpq".equalsIgnoreCase(str) || "jpeg".equalsIgnoreCase(str)) {
                isImage = true;
            } else {
                return false;
            }
        }
        return isImage;
    }

    /**
     * Hides a model from setPrintList when its name contains either fax marker or one of the three
     * listed series prefixes, or when isRJPrinter matches it.
     */
    private Boolean isNotSupportPrinter(String modelName) {
        Boolean result = false;
        if ((modelName.length() >= NUM_SIX && modelName.contains("PC-FAX"))
                || (modelName.length() >= NUM_THREE && modelName.contains("Fax"))
                || (modelName.length() >= NUM_TEN
                && (modelName.contains("Brother QL") || modelName.contains("Brother TD") || modelName
                .contains("Brother PT")))) {
            result = true;
        }
        if (isRJPrinter(modelName)) {
            result = true;
        }
        return result;
    }

    /**
     * True only when the list is non-empty and every name's extension is pdf, ignoring case. The
     * extension is taken the same way as in isImageFile.
     */
    private boolean isPdfFile(List files) {
        Boolean isPdf = false;
        int size = files.size();
        for (int i = 0; i < size; i++) {
            String str =
                    ((String) files.get(i)).substring(((String) files.get(i)).lastIndexOf(POINT,
                            ((String) files.get(i)).length()) + 1, ((String) files.get(i)).length());
            if ("pdf".equalsIgnoreCase(str)) {
                isPdf = true;
            } else {
                return false;
            }
        }
        return isPdf;
    }

    private Boolean isRJPrinter(String modelName) {
        if (modelName.length() >= NUM_TEN && modelName.contains("Brother RJ")) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when capsFormat is one of capsTypesArray's values, else ERROR_CAPS_FORMAT. For
     * example, 1002 passes and 3 fails.
     */
    private int preJudge(int capsFormat) {
        int result = ERROR_CAPS_FORMAT;
        int capsTypesLength = capsTypesArray.length;
        for (int i = 0; i < capsTypesLength; i++) {
            if (capsFormat == (capsTypesArray[i])) {
                result = 0;
                break;
            }
        }
        return result;
    }

    /**
     * Checks in order and returns the first failure: an empty printer id gives
     * ERROR_NOT_FIND_PRINTER, an empty auth code gives ERROR_LOGIN, and an unknown caps format
     * gives ERROR_CAPS_FORMAT. It returns 0 when all pass.
     */
    private int preJudge(String gcpModelId, String auth, int capsFormat) {
        int result = 0;
        if (gcpModelId == null || gcpModelId.equals("")) {
            result = ERROR_NOT_FIND_PRINTER;
        } else if (auth == null || auth.equals("")) {
            result = ERROR_LOGIN;
        } else {
            result = preJudge(capsFormat);
        }
        return result;
    }

    private int prePrintJudge(String gcpModelId, String auth, int capsFormat,
            PrinterConnectInfo info, List files) {
        int result = preJudge(gcpModelId, auth, capsFormat);
        if (result != 0) {
            return result;
        }
        // Beyond preJudge, printing also needs printer info and at least one file name.
        if (info == null || files == null || files.size() == 0) {
            return ERROR_NO_DATA;
        }
        return 0;
    }

    /**
     * Reads every file once to total its size before anything is sent, so progress can be shown
     * against all files. It then reads each file again and submits it as a separate job. A file
     * that reads as null or empty fails with ERROR_MAKE_DATA before any upload, and a failed job
     * stops the remaining files. stopHttpClient is checked before each file and cleared on exit.
     */
    private GooglePrintResult printJob(String printerId, List files, StringBuilder caps,
            String imageFileMimeType) {
        GooglePrintResult responseResult = new GooglePrintResult();
        byte[] printerData;
        int size = files.size();
        for (int index = 0; index < size; index++) {
            printerData = createDocument((String) files.get(index));
            if (printerData == null || printerData.length == 0) {
                responseResult.setResult(ERROR_MAKE_DATA);
                return responseResult;
            }
            // Adds to the field that printDocument resets, so sizes from an earlier print do not
            // carry over.
            printDocSize += printerData.length;
        }
        if (printDocSize == 0) {
            responseResult.setResult(ERROR_MAKE_DATA);
            return responseResult;
        }
        Boolean islastFile = false;
        for (int i = 0; i < size; i++) {
            if (stopHttpClient) {
                responseResult.setResult(STOP_PRINT);
                break;
            }
            printerData = createDocument((String) files.get(i));
            if (printerData == null || printerData.length == 0) {
                responseResult.setResult(ERROR_MAKE_DATA);
                return responseResult;
            }
            // Only the last job's success makes sendJob report 100 percent.
            if (i == size - 1) {
                islastFile = true;
            }
            responseResult = sendJob(printerId, caps, printerData, imageFileMimeType, islastFile);
            if (responseResult.getResult() != 0) {
                break;
            }
            // Carries the byte count forward, so the next file's progress continues from it. For
            // example, after a 1000-byte file, a second file at 500 bytes sent shows 1500 of the
            // total.
            preTransferred = transferred;
            isNextFile = true;
        }
        stopHttpClient = false;
        return responseResult;
    }

    /**
     * When info.hasGCPCopies() is true, the file list is sent once. Otherwise it is repeated
     * getGcpCopies() times, so files [a, b] with 2 copies become [a, b, a, b] and four jobs. Zero
     * copies leaves an empty list, which printJob reports as ERROR_MAKE_DATA because printDocSize
     * stays 0.
     */
    private GooglePrintResult printJobs(PrinterConnectInfo info, String printerId, List files,
            StringBuilder caps, String imageFileMimeType) {
        GooglePrintResult responseResult = new GooglePrintResult();
        if (info.hasGCPCopies()) {
            responseResult = printJob(printerId, files, caps, imageFileMimeType);
        } else {
            try {
                List allFiles = new ArrayList();
                int copies = info.getGcpCopies();
                for (int i = 0; i < copies; i++) {
                    allFiles.addAll(files);
                }
                responseResult = printJob(printerId, allFiles, caps, imageFileMimeType);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                responseResult.setResult(ERROR_MAKE_DATA);

            } catch (NullPointerException e) {
                e.printStackTrace();
                responseResult.setResult(ERROR_MAKE_DATA);
            }
        }
        return responseResult;
    }

    /**
     * Decodes the stream as UTF-8 and adds CRLF after every line, including the last. Closing the
     * reader also closes the stream it wraps.
     */
    private String readAll(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader rd = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        while ((line = rd.readLine()) != null) {
            sb.append(line);
            sb.append("\r\n");
        }
        rd.close();
        return sb.toString();
    }

    /**
     * Parses a PPD printer reply. "ppd:" is rewritten to "ppd_" before Gson runs. Only the first
     * printer is used: its capabilities become a PrinterConnectInfo, which gets the id, the model
     * name without its maker prefix, and the PDF-support value, and is returned with result 0. A
     * missing model name gives ERROR_NO_DATA, a null along the way gives ERROR_NULL_POINTER, and
     * any other exception, such as an empty printers array, gives RESULT_EXCEPTION_ERROR.
     */
    private GooglePrintResult savePpdPrinterInfo(String printerId, String responseStr) {
        GooglePrintResult stickyErrorGoogleResult = new GooglePrintResult();
        GooglePrintResult pdfErrorGoogleResult = new GooglePrintResult();
        GooglePrintResult googleResult = new GooglePrintResult();
        PrinterConnectInfo info = new PrinterConnectInfo();
        PrinterPpdInfors ppdPrinter = new PrinterPpdInfors();
        GoogleClouedPrinterSpecs specs = new GoogleClouedPrinterSpecs();
        responseStr = responseStr.replaceAll("ppd:", "ppd_");
        ppdPrinter = (PrinterPpdInfors) translateJson(new StringReader(responseStr), ppdPrinter);
        if (ppdPrinter == null) {
            stickyErrorGoogleResult.setResult(ERROR_NO_DATA);
            return stickyErrorGoogleResult;
        }
        try {
            PrinterPpdInfors$PpdPrinters[] ppdPrinters = ppdPrinter.getPrinters();
            info = specs.getGcpPpdSpec(ppdPrinters[0].getCapabilities());
            info.setGCPModelId(printerId);
            info.setGcpFormalSupportedModel(ppdPrinters[0].isFormalSupportedModel());
            String modelName = ppdPrinters[0].getModelName();
            if (modelName == null) {
                pdfErrorGoogleResult.setResult(ERROR_NO_DATA);
                return pdfErrorGoogleResult;
            }
            // Strips the maker prefix the same way setPrintList does: the backslash form drops
            // eleven characters and the plain form drops eight.
            if ((modelName.length() >= NUM_ELEVEN)
                    && modelName.substring(0, NUM_TEN).equals(BROTHER_PPD_FLAG)) {
                modelName = modelName.substring(NUM_ELEVEN);
            } else if ((modelName.length() >= NUM_EIGHT)
                    && modelName.substring(0, NUM_SEVEN).equals(BROTHER_FLAG)) {
                modelName = modelName.substring(NUM_EIGHT);
            }
            info.setGCPModelName(modelName);
            info.setGCPSupportContentType(getGcpSupportContentType(
                    ppdPrinters[0].getSupportedContentTypes(), ppdPrinters[0].getTags(),
                    info.getGCPColorSupportList()));
            googleResult.setResult(0);
            googleResult.setPrinterInfo(info);
            return googleResult;
        } catch (NullPointerException e) {
            e.printStackTrace();
            stickyErrorGoogleResult.setResult(ERROR_NULL_POINTER);
            return stickyErrorGoogleResult;
        } catch (Exception exception) {
            stickyErrorGoogleResult.setResult(RESULT_EXCEPTION_ERROR);
            return stickyErrorGoogleResult;
        }
    }

    // Get Printer info by capsFormat
    private GooglePrintResult savePrinterInfo(String printerId, String responseStr, int capsFormat) {
        GooglePrintResult googlePrintResult = new GooglePrintResult();
        if (responseStr == null || responseStr.equals("")) {
            googlePrintResult.setResult(ERROR_NO_DATA);
            return googlePrintResult;
        }
        switch (capsFormat) {
            // XPS
            case XPS_FORMAT:
                googlePrintResult = saveXpsPrinterInfo(printerId, responseStr);
                break;
            // PPD
            case PPD_FORMAT:
                googlePrintResult = savePpdPrinterInfo(printerId, responseStr);
                break;
            default:
                break;
        }
        return googlePrintResult;
    }

    /**
     * Parses an XPS printer reply and returns the same kind of result as savePpdPrinterInfo, with
     * the same error codes. The reply text is rewritten first: underscores become hyphens, the
     * psf:, psk: and ns0000: prefixes become underscore forms, and "default" and "Default" become
     * DEFAULTS. This gives the JSON keys the spellings Gson maps onto PrinterXpsInfors.
     */
    private GooglePrintResult saveXpsPrinterInfo(String printerId, String responseStr) {
        GooglePrintResult stickyErrorGoogleResult = new GooglePrintResult();
        GooglePrintResult pdfErrorGoogleResult = new GooglePrintResult();
        GooglePrintResult googleResult = new GooglePrintResult();
        PrinterConnectInfo info = new PrinterConnectInfo();
        PrinterXpsInfors xpsPrinter = new PrinterXpsInfors();
        GoogleClouedPrinterSpecs specs = new GoogleClouedPrinterSpecs();
        // The underscore-to-hyphen step must come first; if it came later it would also turn the
        // underscores inserted by the next rewrites into hyphens.
        responseStr = responseStr.replaceAll(UNDER_LINE, MIDDLE_LINE);
        responseStr = responseStr.replaceAll("psf:", "psf_");
        responseStr = responseStr.replaceAll("psk:", "psk_");
        responseStr = responseStr.replaceAll("default", DEFAULTS);
        responseStr = responseStr.replaceAll("Default", DEFAULTS);
        responseStr = responseStr.replaceAll("ns0000:", "ns0000_");
        xpsPrinter = (PrinterXpsInfors) translateJson(new StringReader(responseStr), xpsPrinter);

        if (xpsPrinter == null) {
            stickyErrorGoogleResult.setResult(ERROR_NO_DATA);
            return stickyErrorGoogleResult;
        }
        try {
            PrinterXpsInfors$XpsPrinters[] xpsPrinters = xpsPrinter.getPrinters();
            info = specs.getXpsGcpSpec(xpsPrinters[0].getCapabilities());
            info.setGCPModelId(printerId);
            info.setGcpFormalSupportedModel(xpsPrinters[0].isFormalSupportedModel());
            String modelName = xpsPrinters[0].getModelName();
            if (modelName == null) {
                pdfErrorGoogleResult.setResult(ERROR_NO_DATA);
                return pdfErrorGoogleResult;
            }
            if (modelName.length() >= NUM_ELEVEN
                    && modelName.substring(0, NUM_TEN).equals(BROTHER_PPD_FLAG)) {
                modelName = modelName.substring(NUM_ELEVEN);
            } else if (modelName.length() >= NUM_EIGHT
                    && modelName.substring(0, NUM_SEVEN).equals(BROTHER_FLAG)) {
                modelName = modelName.substring(NUM_EIGHT);
            }
            info.setGCPModelName(modelName);
            info.setGCPSupportContentType(getGcpSupportContentType(xpsPrinters[0]
                    .getSupportedContentTypes(), xpsPrinters[0].getTags(), info.getGCPColorSupportList()));
            googleResult.setResult(0);
            googleResult.setPrinterInfo(info);
            return googleResult;
        } catch (NullPointerException e) {
            e.printStackTrace();
            stickyErrorGoogleResult.setResult(ERROR_NULL_POINTER);
            return stickyErrorGoogleResult;
        } catch (Exception exception) {
            exception.printStackTrace();
            stickyErrorGoogleResult.setResult(RESULT_EXCEPTION_ERROR);
            return stickyErrorGoogleResult;
        }
    }

    /**
     * Submits one file as one job through a new HttpClient and reports 0 when the service's JSON
     * reply says success, or ERROR_PRINT otherwise. Transport failures go through
     * getPrintExceptionResult, so a cancellation shows up as STOP_PRINT.
     */
    private GooglePrintResult sendJob(String printerId, StringBuilder caps, byte[] printerData,
            String imageFileMimeType, boolean islastFile) {
        GooglePrintResult responseResult = new GooglePrintResult();
        // A new client is needed each time, because the finally block below shuts down the
        // previous client's connection manager, which cannot serve another request after that.
        mHttpclient = new DefaultHttpClient();
        HttpPost gcpHttpPost = creatPost(printerId, caps, printerData, imageFileMimeType,
                new GcpMultipartEntity(new GcpMultipartEntity$ProgressListener() {
                    @Override
                    public void transferred(long num) {
                        // Turns the bytes written for this file into a total across files. For
                        // example, with files of 1000 and 2000 bytes, 1000 sent on the first gives
                        // 33 percent. On the second file, 2000 sent plus 1000 carried over gives
                        // 100, which is held at 99.
                        if (!isNextFile) {
                            transferred = num;
                        } else {
                            transferred = num + preTransferred;
                        }
                        persent = (int) (((double) transferred / printDocSize) * DEFAULT_VALUE);
                        if (persent >= NUM_HUNDRED) {
                            persent = NUM_NIGHTY;
                        }
                        printListener.transferredPercent(persent);
                    }
                }));
        // A cancellation that arrived while the POST was being built ends the job before anything
        // is sent.
        if (stopHttpClient) {
            responseResult.setResult(STOP_PRINT);
            stopHttpClient = false;
            mHttpclient.getConnectionManager().shutdown();
            return responseResult;
        }
        String responseStr;
        try {
            HttpResponse httpResponse = mHttpclient.execute(gcpHttpPost);
            HttpEntity httpEntiry = httpResponse.getEntity();
            responseStr = readAll(httpEntiry.getContent());
        } catch (ClientProtocolException e1) {
            return getPrintExceptionResult(e1, ERROR_CLIENT_PROTOCOL);
        } catch (IOException e2) {
            return getPrintExceptionResult(e2, ERROR_IO_EXCEPTION);
        } catch (NullPointerException e3) {
            return getPrintExceptionResult(e3, ERROR_NULL_POINTER);
        } catch (IllegalStateException e4) {
            return getPrintExceptionResult(e4, ERROR_ILLEGAL_STATE_EXCEPTION);
        } finally {
            // Runs on success as well as failure, so each client serves exactly one request.
            mHttpclient.getConnectionManager().shutdown();
        }
        CloudPrintJob gcpPrintJob = new CloudPrintJob(false);
        gcpPrintJob = (CloudPrintJob) translateJson(new StringReader(responseStr), gcpPrintJob);
        // A reply that does not parse leaves gcpPrintJob null and is treated as a failed print.
        if (gcpPrintJob != null && gcpPrintJob.isSuccess()) {
            responseResult.setResult(0);
            if (islastFile) {
                printListener.transferredPercent(NUM_HUNDRED);
            }
        } else {
            responseResult.setResult(ERROR_PRINT);
        }
        return responseResult;
    }

    /**
     * Keeps only printers whose model name starts with either form of the maker prefix and that
     * are not hidden by isNotSupportPrinter or connected through Chrome. A name of the backslash
     * form followed by " ABC-100" is stored as "ABC-100" with caps format 1 (PPD). BROTHER_FLAG +
     * " ABC-100" is stored as "ABC-100" with caps format 0 (XPS).
     */
    private List setPrintList(List printer) {
        List printList = new ArrayList();
        int size = printer.size();
        for (int i = 0; i < size; i++) {
            CloudPrinter cloudPrinter = (CloudPrinter) printer.get(i);
            Map mapPrinter = new HashMap();
            String modelName = cloudPrinter.getModelName();
            if (modelName == null || isNotSupportPrinter(modelName)
                    || cloudPrinter.isChromeConnected()) {
                continue;
            }
            if ((modelName.length() >= NUM_ELEVEN)
                    && modelName.substring(0, NUM_TEN).equals(BROTHER_PPD_FLAG)) {
                mapPrinter.put(PRINTER_NAME, modelName.substring(NUM_ELEVEN));
                mapPrinter.put(PRINTERNA_ID, cloudPrinter.getId());
                mapPrinter.put(PRINTER_CAPS_FORMAT, Integer.valueOf(1));
            } else if ((modelName.length() >= NUM_EIGHT)
                    && modelName.substring(0, NUM_SEVEN).equals(BROTHER_FLAG)) {
                mapPrinter.put(PRINTER_NAME, modelName.substring(NUM_EIGHT));
                mapPrinter.put(PRINTERNA_ID, cloudPrinter.getId());
                mapPrinter.put(PRINTER_CAPS_FORMAT, Integer.valueOf(0));
            } else {
                continue;
            }
            mapPrinter.put(PRINTER_CONNECTION_STATUS, cloudPrinter.getConnectionStatus());
            printList.add(mapPrinter);
        }
        return printList;
    }

    /**
     * Maps the service's connection state: ONLINE gives 95, OFFLINE 96, DORMANT 97 and UNKNOWN 98.
     * Null or any other text gives RESULT_PRINT_NOT_FOUND (99). The comparison is case-sensitive.
     */
    private int setPrintStatus(String connectionStatus) {
        int printerInfo = 0;
        if (connectionStatus == null) {
            printerInfo = RESULT_PRINT_NOT_FOUND;
        } else if (connectionStatus.equals("ONLINE")) {
            printerInfo = RESULT_SUCCESS_ONLINE;
        } else if (connectionStatus.equals("UNKNOWN")) {
            printerInfo = RESULT_SUCCESS_UNKNOWN;
        } else if (connectionStatus.equals("OFFLINE")) {
            printerInfo = RESULT_SUCCESS_OFFLINE;
        } else if (connectionStatus.equals("DORMANT")) {
            printerInfo = RESULT_SUCCESS_DORMANT;
        } else {
            printerInfo = RESULT_PRINT_NOT_FOUND;
        }
        return printerInfo;
    }

    /**
     * Cancels an upload. The flag is raised before the shutdown, so the exception that the
     * shutdown causes in a running execute is reported as STOP_PRINT rather than as an error.
     * printJob also checks the flag before each file.
     */
    public void closeHttpClient() {
        if (mHttpclient != null) {
            stopHttpClient = true;
            mHttpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Cancels a read. The flag is raised before the disconnect, so the IOException that the
     * disconnect causes is reported as STOP_CONNECT.
     */
    public void closeHttpConnect() {
        if (mCon != null) {
            stopHttpConnect = true;
            mCon.disconnect();
        }
    }

    /**
     * Reads a whole file into a byte array sized by the stream's available() count. Returns null
     * for a null name, a missing file or a read error.
     */
    public byte[] createDocument(String fileName) {
        byte[] result = null;
        File file;
        try {
            file = new File(fileName);
        } catch (NullPointerException e1) {
            e1.printStackTrace();
            return result;
        }
        try {
            FileInputStream inputStream = new FileInputStream(file);
            result = new byte[inputStream.available()];
            inputStream.read(result);
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public String getAuthCode() {
        return mAuthCode;
    }

    public String[] getFiles() {
        return mPrintFiles;
    }

    /**
     * Fetches one printer's capabilities and converts them through savePrinterInfo into a
     * PrinterConnectInfo inside the result. The printer id, auth code and caps format are checked
     * first by preJudge. Transport failures map to ERROR_MALFORMED_URL, ERROR_IO_EXCEPTION or
     * ERROR_NULL_POINTER, and to STOP_CONNECT after a cancellation.
     */
    public GooglePrintResult getPrinterInfo(String printerId, int capsFormat) {
        GooglePrintResult result = new GooglePrintResult();
        stopHttpConnect = false;
        InputStream inStream = null;
        int noPrinterFound = preJudge(printerId, mAuthCode, capsFormat);
        if (noPrinterFound != 0) {
            result.setResult(noPrinterFound);
            return result;
        }
        String responseStr;
        try {
            URL url = new URL(GCP_PRINTINFO_URL + printerId + CDD_OFF + OUTPUT_TYPE);
            mCon = (HttpURLConnection) url.openConnection();
            mCon.addRequestProperty(CLOUD_PRINT_PROXY, source);
            mCon.addRequestProperty(AUTHORIZATION, OAUTH + mAuthCode);
            // Catches a cancellation that arrived between opening the connection and reading from
            // it.
            if (stopHttpConnect) {
                result.setResult(STOP_CONNECT);
                stopHttpConnect = false;
                mCon.disconnect();
                return result;
            }
            inStream = mCon.getInputStream();
            if (inStream == null) {
                result.setResult(ERROR_NO_DATA);
                return result;
            }
            responseStr = readAll(inStream);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            result.setResult(ERROR_MALFORMED_URL);
            return result;
        } catch (IOException e2) {
            // An IOException that follows closeHttpConnect is a cancellation, not an error.
            if (stopHttpConnect) {
                result.setResult(STOP_CONNECT);
                stopHttpConnect = false;
                mCon.disconnect();
                return result;
            } else {
                e2.printStackTrace();
                result.setResult(ERROR_IO_EXCEPTION);
                return result;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            result.setResult(ERROR_NULL_POINTER);
            return result;
        } finally {
            // Runs on every exit, so the connection is always released and no stale cancel flag is
            // left for the next call.
            mCon.disconnect();
            stopHttpConnect = false;
        }
        return savePrinterInfo(printerId, responseStr, capsFormat);

    }

    /**
     * getStatus is the printer's caps-format code and only selects how the reply is parsed. There
     * is no preJudge here: every failure gives RESULT_GET_STATUS_ERROR, or STOP_CONNECT after a
     * cancellation, and success gives one of the setPrintStatus codes.
     */
    public int getPrinterStatus(String printerId, int getStatus) {
        int printerConnectedStatus = 0;
        stopHttpConnect = false;
        InputStream inStream = null;
        String responseStr;
        try {
            URL url = new URL(GCP_PRINTINFO_URL + printerId
                    + "&printer_connection_status=true" + CDD_OFF + OUTPUT_TYPE);
            mCon = (HttpURLConnection) url.openConnection();
            mCon.addRequestProperty(CLOUD_PRINT_PROXY, source);
            mCon.addRequestProperty(AUTHORIZATION, OAUTH + mAuthCode);
            if (stopHttpConnect) {
                printerConnectedStatus = STOP_CONNECT;
                stopHttpConnect = false;
                mCon.disconnect();
                return printerConnectedStatus;
            }
            inStream = mCon.getInputStream();
            if (inStream == null) {
                printerConnectedStatus = RESULT_GET_STATUS_ERROR;
                return printerConnectedStatus;
            }
            responseStr = readAll(inStream);
        } catch (MalformedURLException e) {
            return getStatusExceptionResult(e, RESULT_GET_STATUS_ERROR);
        } catch (IOException e1) {
            return getStatusExceptionResult(e1, RESULT_GET_STATUS_ERROR);
        } catch (NullPointerException e2) {
            return getStatusExceptionResult(e2, RESULT_GET_STATUS_ERROR);
        } finally {
            mCon.disconnect();
            stopHttpConnect = false;
        }
        printerConnectedStatus = getPrintConnectStatus(responseStr, getStatus);
        return printerConnectedStatus;
    }

    /**
     * Searches the account's printers and returns the filtered name, id, caps-format and status
     * maps built by setPrintList. A reply with no printers gives ERROR_NO_DATA. A reply whose
     * printers are all filtered out still gives 0, with an empty list.
     */
    public GooglePrintResult getPrinters() {
        List printers = new ArrayList();
        List printList = new ArrayList();
        InputStream inStream = null;
        URL url = null;
        String responseStr = "";
        GooglePrintResult result = new GooglePrintResult();
        stopHttpConnect = false;
        try {
            url = new URL(GOOGLE_CLOUD_PRINT_URL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            result.setResult(ERROR_MALFORMED_URL);
            return result;
        }
        try {
            mCon = (HttpURLConnection) url.openConnection();
            // The search request carries only the Authorization header, without the proxy header
            // used elsewhere.
            mCon.addRequestProperty(AUTHORIZATION, OAUTH + mAuthCode);
            if (stopHttpConnect) {
                result.setResult(STOP_CONNECT);
                stopHttpConnect = false;
                mCon.disconnect();
                return result;
            }
            inStream = mCon.getInputStream();
            responseStr = readAll(inStream);
        } catch (FileNotFoundException e) {
            return getConnectExceptionResult(e, ERROR_FILE_NOTFINDED);
        } catch (IOException e1) {
            return getConnectExceptionResult(e1, ERROR_IO_EXCEPTION);
        } catch (NullPointerException e2) {
            return getConnectExceptionResult(e2, ERROR_NULL_POINTER);
        } finally {
            stopHttpConnect = false;
            mCon.disconnect();
        }
        printers = getPrinterList(responseStr);
        if (printers == null || printers.size() == 0) {
            result.setResult(ERROR_NO_DATA);
        } else {
            printList = setPrintList(printers);
            result.setResult(0);
            result.setPrintList(printList);
        }
        return result;
    }

    public String getSource() {
        return source;
    }

    public int getSupportedContentTypes() {
        return mSupportedContentTypes;
    }

    public String getUserName() {
        return mUsername;
    }

    /**
     * Entry point for printing. It resets the progress and cancel state, validates the input
     * through prePrintJudge and the content-type value, builds the caps JSON and the MIME type,
     * then sends the files through printJobs. Each failed step returns its own code:
     * ERROR_NO_DATA, a preJudge code, ERROR_CONTENT_TYPES, ERROR_SETTINGS, or a code from the
     * upload.
     */
    public GooglePrintResult printDocument(PrinterConnectInfo info, List printerFiles) {
        GooglePrintResult googleResult = new GooglePrintResult();
        StringBuilder sbCapList;
        int capsFormat = 0;
        printDocSize = 0;
        transferred = 0;
        preTransferred = 0;
        persent = 0;
        stopHttpClient = false;
        isNextFile = false;
        if (info == null) {
            googleResult.setResult(ERROR_NO_DATA);
            return googleResult;
        }
        capsFormat = info.getGCPCapsFormat();
        String gcpModelId = info.getGCPModelId();
        int isError = prePrintJudge(gcpModelId, mAuthCode, capsFormat, info, printerFiles);
        if (isError != 0) {
            googleResult.setResult(isError);
            return googleResult;
        }
        mSupportedContentTypes = info.getGCPSupportContentType();
        // Only the two known values get past this point; the empty branch is the accepting case.
        if (mSupportedContentTypes == NOT_SUPPROT_PDF || mSupportedContentTypes == SUPPROT_PDF) {
        } else {
            googleResult.setResult(ERROR_CONTENT_TYPES);
            return googleResult;
        }
        try {
            sbCapList = new StringBuilder();
            sbCapList = createCaps(capsFormat, info);
            if (sbCapList == null) {
                googleResult.setResult(ERROR_SETTINGS);
                return googleResult;
            }
            String imageFileMimeType = getMimeType(printerFiles, mSupportedContentTypes);
            // An empty MIME type means the file mix or PDF support rules out a single upload type;
            // see getMimeType.
            if (imageFileMimeType != null && imageFileMimeType.equals("")) {
                googleResult.setResult(ERROR_SETTINGS);
                return googleResult;
            }
            // Handles a closeHttpClient call that came in while the caps and MIME type were being
            // prepared.
            if (!stopHttpClient) {
                googleResult =
                        printJobs(info, gcpModelId, printerFiles, sbCapList, imageFileMimeType);
                return googleResult;
            } else {
                googleResult.setResult(STOP_PRINT);
                stopHttpClient = false;
                return googleResult;
            }
        } catch (Exception exception) {
            googleResult.setResult(RESULT_EXCEPTION_ERROR);
        }
        return googleResult;
    }

    /**
     * Must be called before any request. The token is sent as-is in the Authorization header, and
     * an empty one is rejected as ERROR_LOGIN by the print and printer-info calls.
     */
    public void setAuthCode(String authCode) {
        this.mAuthCode = authCode;
    }

    public void setPrintFiles(String[] printFiles) {
        this.mPrintFiles = printFiles;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    /**
     * The object argument only selects the target class through instanceof, and its own contents
     * are ignored. The reply is parsed into a new instance of that class. An argument of any other
     * class yields a bare Object.
     */
    public Object translateJson(StringReader reader, Object object) {
        Object result = new Object();
        try {
            Gson gson = new Gson();
            if (object instanceof CloudPrinters) {
                CloudPrinters printersTemp = new CloudPrinters(false);
                printersTemp = gson.fromJson(reader, CloudPrinters.class);
                result = printersTemp;
            }
            if (object instanceof CloudPrintJob) {
                CloudPrintJob printJobTemp = new CloudPrintJob(false);
                printJobTemp = gson.fromJson(reader, CloudPrintJob.class);
                result = printJobTemp;
            }
            if (object instanceof PrinterXpsInfors) {
                PrinterXpsInfors xpsPrinter = new PrinterXpsInfors();
                xpsPrinter = gson.fromJson(reader, PrinterXpsInfors.class);
                result = xpsPrinter;
            }
            if (object instanceof PrinterPpdInfors) {
                PrinterPpdInfors ppdPrinter = new PrinterPpdInfors();
                ppdPrinter = gson.fromJson(reader, PrinterPpdInfors.class);
                result = ppdPrinter;
            }
        } catch (JsonSyntaxException|JsonIOException|NullPointerException e) {
            return null;
        }
        return result;
    }
}
