/*
 * Builds each server command as a multipart HTTP POST to a path under CloudPdfBase.NODE_URI and
 * sends it through a ServerControl, returning an int result code. Argument checks return -2 and
 * string part encoding failures return -3 before anything is sent; otherwise the code from
 * sendPost is returned. Each command clears its ServerControl first, so results of one call do not
 * carry into the next. Cancel requests use a separate ServerControl, so clearing it leaves
 * mServer's request state untouched.
 */
package com.obvovan.mfc.brprint.cloudprint;

import android.net.Uri;

import com.obvovan.mfc.brprint.Logger;
import com.obvovan.mfc.brprint.generic.FileUtility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

class CommandControl extends CloudPdfBase {
    private static final String TAG = "CloudPdfConvert";

    /**
     * mServer carries every command except cancel; abort stops both.
     */
    protected ServerControl mServer      = new ServerControl();
    protected ServerControl mServerCancel = new ServerControl();
    
    public 
    void abort() {
        mServer.abort();
        mServerCancel.abort();
        super.abort();
    }

    protected
    int cmdCancelProcess(String convertId) {
        if (convertId == null) return -2;
        String msgid = String.format("cmdCancelProcess(convertId=%s)",
                convertId);
        mServerCancel.clear();
        HttpPost hp = new HttpPost(
                Uri.withAppendedPath(CloudPdfBase.NODE_URI,
                        "cancelProcess/").toString());
        MultipartEntity me = new MultipartEntity();
        try {
            me.addPart("convertId", new StringBody(convertId));
        } catch (UnsupportedEncodingException e) {
            Logger.w(TAG, msgid, e);
            return -3;
        }
        hp.setEntity(me);
        return mServerCancel.sendPost(hp, msgid);
    }

    protected
    int cmdGetCapability() {
        String msgid = String.format("cmdGetCapability()");
        mServer.clear();
        HttpPost hp = new HttpPost(
                Uri.withAppendedPath(CloudPdfBase.NODE_URI,
                        "getCapability/").toString());
        // The capability request is sent with no body.
        return mServer.sendPost(hp, msgid);
    }

    protected
    int cmdGetConvertedData(File jpg, String convertId, int pageNo) {
        // pageNo is zero-based while the request's "from" is one-based, so page 0 is asked for as
        // "1".
        if (jpg == null || convertId == null || pageNo < 0) return -2;
        String msgid = String.format("cmdGetConvertedData(convertId=%s, page=%d)",
                convertId, pageNo);
        mServer.clear();
        HttpPost hp = new HttpPost(
                Uri.withAppendedPath(CloudPdfBase.NODE_URI,
                        "getConvertedData/").toString());
        MultipartEntity me = new MultipartEntity();
        try {
            me.addPart("convertId", new StringBody(convertId));
            me.addPart("downloadType", new StringBody("0"));
            me.addPart("from", new StringBody(String.valueOf(pageNo + 1)));
        } catch (UnsupportedEncodingException e) {
            Logger.w(TAG, msgid, e);
            return -3;
        }
        hp.setEntity(me);
        int rc = mServer.sendPost(hp, msgid);
        // A failing POST code is returned as is; -4 means no response stream, and -7 means copying
        // it into jpg failed.
        if (rc != 0) return rc;
        InputStream is = mServer.getOctetStream();
        if (is == null) return -4;
        if (!FileUtility.copyFile(
                jpg,
                new BufferedInputStream(is))) return -7;
        return 0;
    }

    protected
    int cmdGetFileId() {
        mServer.clear();
        HttpPost hp = new HttpPost(
                Uri.withAppendedPath(CloudPdfBase.NODE_URI,
                        "getFileId/").toString());
        MultipartEntity me = new MultipartEntity();
        // The file id request carries an empty multipart body.
        hp.setEntity(me);
        return mServer.sendPost(hp, "cmdGetFileId()");
    }

    protected
    int cmdGetPageCount(String fileId) {
        if (fileId == null) return -2;
        String msgid = String.format("cmdGetPageCount(fileId=%s)",
                fileId);
        mServer.clear();
        HttpPost hp = new HttpPost(
                Uri.withAppendedPath(CloudPdfBase.NODE_URI,
                        "getPageCount/").toString());
        MultipartEntity me = new MultipartEntity();
        try {
            me.addPart("fileId", new StringBody(fileId));
        } catch (UnsupportedEncodingException e) {
            Logger.w(TAG, msgid, e);
            return -3;
        }
        hp.setEntity(me);
        return mServer.sendPost(hp, msgid);
    }

    protected
    int cmdStartConvert(String fileId, int from, int to, final int dpi_x, final int dpi_y) {
        Logger.i(TAG, String.format("pdf::cmdStartConvert(dpi=%d,%d)", dpi_x, dpi_y));
        if (fileId == null) return -2;
        String msgid = String.format("cmdStartConvert(fileId=%s, from=%d, to=%d)",
                fileId, from, to);
        // Negative bounds are raised to 0 only after msgid is built, so the log shows the values
        // the caller passed.
        if (to < 0) to = 0;
        if (from < 0) from = 0;
        mServer.clear();
        HttpPost hp = new HttpPost(
                Uri.withAppendedPath(CloudPdfBase.NODE_URI,
                        "convert/").toString());
        MultipartEntity me = new MultipartEntity();
        try {
            // Print ticket asking for a page range and a resolution; its %d placeholders take, in
            // order, the first page, the last page, and the horizontal and vertical dpi.
            String tmpl =
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                            + "<psf:PrintTicket xmlns:psf=\"http://schemas.microsoft.com/windows/2003/08/printing/printschemaframework\""
                            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                            + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                            + " version=\"1\""
                            + " xmlns:psk=\"http://schemas.microsoft.com/windows/2003/08/printing/printschemakeywords\""
                            + " xmlns:ns0001=\"http://schemas.brother.info/mfc/printing/2006/11/printschemakeywords\">"
                            + "<psf:Feature name=\"ns0001:DocumentConvertFormat\">"
                            + "<psf:Value xsi:type=\"xsd:integer\">0</psf:Value>"
                            + "</psf:Feature>"
                            + "<psf:ParameterInit name=\"psk:DocumentPageRanges\">"
                            + "<psf:Value xsi:type=\"xsd:string\">%d-%d</psf:Value>"
                            + "</psf:ParameterInit>"
                            + "<psf:Feature name=\"ns0001:ConvertResolution\"><psf:Option><psf:ScoredProperty name=\"psk:ResolutionX\">"
                            + "<psf:Value xsi:type=\"xsd:integer\">%d</psf:Value>"
                            + "</psf:ScoredProperty>"
                            + "<psf:ScoredProperty name=\"psk:ResolutionY\">"
                            + "<psf:Value xsi:type=\"xsd:integer\">%d</psf:Value>"
                            + "</psf:ScoredProperty>"
                            + "</psf:Option>"
                            + "</psf:Feature>"
                            + "</psf:PrintTicket>\n";
            // Both pages are shifted to one-based, so from 0 and to 4 give "1-5"; Locale.US keeps
            // the digits ASCII whatever the device locale.
            String ticket = String.format(Locale.US, tmpl, from + 1, to + 1, dpi_x, dpi_y);
            me.addPart("fileId", new StringBody(fileId));
            me.addPart("convertParams", new StringBody(ticket));
        } catch (UnsupportedEncodingException e) {
            Logger.w(TAG, msgid, e);
            return -3;
        }
        hp.setEntity(me);
        return mServer.sendPost(hp, msgid);
    }

    protected
    int cmdUpload(String fileId, File org) {
        // Returns -2 when either the file id or the file is null.
        if (fileId == null || org == null) return -2;
        String msgid = String.format("cmdUpload(fileId=%s, fname=%s)",
                fileId, org.getName());
        mServer.clear();
        HttpPost hp = new HttpPost(
                Uri.withAppendedPath(CloudPdfBase.NODE_URI,
                        "upload/").toString());
        MultipartEntity me = new MultipartEntity();
        try {
            me.addPart("fileId", new StringBody(fileId));
            me.addPart("fileKind", new StringBody("000"));
        } catch (UnsupportedEncodingException e) {
            Logger.w(TAG, msgid, e);
            return -3;
        }
        // Added outside the try because FileBody, unlike StringBody, declares no
        // UnsupportedEncodingException; the file is sent with the PDF content type.
        me.addPart("file",
                new FileBody(org, "application/pdf"));
        hp.setEntity(me);
        return mServer.sendPost(hp, msgid);
    }
}
