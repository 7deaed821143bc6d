/*
 * Session callbacks for Excel documents. getConvertXml serialises the session's ConvertSetting
 * into the print-setting XML. onAnalyzeReceived stores the server's sheet settings in both the
 * session copy and the owner's master setting, checks paper-size support per sheet, and returns
 * true only when the received settings already match the requested ones. onUploaded reports event
 * 2 with the total page count as payload.
 */
package com.obvovan.mfc.brprint.officeprint.model;

import com.obvovan.mfc.brprint.cloudprint.CloudBase;

import java.util.List;

import org.json.JSONObject;

class ExcelSessionControlListener implements SessionControl.SessionControlListener {
    final CloudOfficeConvert owner;

    ExcelSessionControlListener(final CloudOfficeConvert arg_owner) {
        owner = arg_owner;
    }

    @Override
    public String getConvertXml(final SessionControl session) {
        final CloudOfficeConvert.ConvertSetting curs = session.getConvertSetting();
        final String xml = curs.toXmlPropertySetting();
        return xml;
    }

    @Override
    public boolean onAnalyzeReceived(final SessionControl session, final SessionControl.FileInfo info, final JSONObject json) {
        final List excel_settings = owner.getExcelSettings(json);
        final CloudOfficeConvert.ConvertSetting ss = session.getConvertSetting();
        // Each copy is filled only when it has no list yet, though for Excel types the owner's
        // list is overwritten just below.
        if (ss.getExcelPrinterSettingList() == null) {
            ss.setExcelPrinterSettingList(excel_settings);
        }
        if (owner.mConvertSetting.getExcelPrinterSettingList() == null) {
            owner.mConvertSetting.setExcelPrinterSettingList(excel_settings);
        }

        boolean anychanged = false;

        // excel need this procedure but other office document is not.
        if (CloudBase.EXCELMIMES.contains(ss.getMimeType())) {
            owner.mConvertSetting.setExcelPrinterSettingList(excel_settings); // store current setting list.
            if ((owner.mSheetNo >= 0) && (session != null)) {
                anychanged = session.isFromPageAndToPageFromExcelPrinterSettingListHasChanged(owner.mConvertSetting);
            }
            // per-sheet result of the paper size support check
            final int[] map = new int[excel_settings.size()];
            final boolean supported = owner.getIsPaperSizeSupportedList(excel_settings, map);
            owner.saveCurExcelSettingList(excel_settings); // store current setting list.
            // Any rewritten paper size forces a change and leaves the map on the session copy for
            // toXmlPropertySetting.
            if (supported) {
                ss.setPaperSizeSheetIsSupportedList(map);
                anychanged = true; // need to update settings
            }
        }

        final ExcelPrintSettingPageSize s = (ExcelPrintSettingPageSize) CloudOfficeBase.BRPAPERSIZE2EXCELSIZE.get(ss.brPaperSize);
        final int scaling = ss.xlsScaling;
        final int orientation = ss.xlsOrientation;

        anychanged |= owner.isExcelSettingHasChanged(excel_settings, scaling, orientation, s);

        return !anychanged;
    }

    @Override
    public void onUploaded(final int result, final SessionControl session) {
        final int ttoal = session.getFileInfo().getTotalPage();
        owner.dispatchEvent(2, result, ttoal);
    }
}
