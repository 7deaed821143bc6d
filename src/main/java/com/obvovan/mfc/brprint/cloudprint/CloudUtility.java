/*
 * Saves a converter's session id and page count as JSON to a cache file, and a thumbnail of an
 * image as a PNG. A null cache file makes each method return without writing, and a JSON error is
 * logged instead of thrown.
 */
package com.obvovan.mfc.brprint.cloudprint;

import android.graphics.Bitmap;

import com.obvovan.mfc.brprint.Logger;
import com.obvovan.mfc.brprint.generic.FileUtility;
import com.obvovan.mfc.brprint.generic.ImageUtilityEx;
import com.obvovan.mfc.brprint.officeprint.model.CloudOfficeConvert;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public
class CloudUtility {
    private static final String TAG = "CloudUtility";
    public
    static void saveJsonCache(File cache, CloudPdfConvert src) {
        if (cache==null) {
            return ;
        }
        String id = src.getSessionId();
        int totalPage = src.getTotalPage();
        try {
            JSONObject json = new JSONObject();
            if (id!=null) json.put("fileId", id);
            // The count is written only when positive, so the -1 returned without a session is
            // left out.
            if (totalPage>0) json.put("totalPage", totalPage);
            FileUtility.saveTextString(cache, json.toString());
        } catch (JSONException e) {
            Logger.w(TAG, String.format("cache JSON Save Error@pdf %s", cache), e);
        }
    }

    public
    static void saveJsonCache(File cache, CloudOfficeConvert src) {
        if (cache==null) {
            return ;
        }
        String id = src.getSessionId();
        int totalPage = src.getTotalPage();
        try {
            JSONObject json = new JSONObject();
            if (id!=null) json.put("fileId", id);
            // This overload stores the page count under "TotalPageCount", not "totalPage".
            if (totalPage>0) json.put("TotalPageCount", totalPage);
            FileUtility.saveTextString(cache, json.toString());
        } catch (JSONException e) {
            Logger.w(TAG, String.format("cache JSON Save Error@office %s", cache), e);
        }
    }

    public
    static void saveThumbImage(File cache, File src) {
        if (cache==null) {
            return ;
        }
        if (src==null) {
            return ;
        }
        Bitmap org = ImageUtilityEx.getThumbnailBitmap(src);
        if (org==null) {
            return ;
        }
        ImageUtilityEx.savePNG(cache, org);
        // The bitmap is recycled right after saving to free its pixel memory; nothing is saved
        // when no thumbnail could be made.
        org.recycle();
    }

}
