/*
 * Session callbacks for non-Excel documents. No conversion XML is supplied, every analysis result
 * is accepted as unchanged, and upload completion is reported as event 2 with the total page
 * count, as the Excel listener does.
 */
package com.obvovan.mfc.brprint.officeprint.model;

import org.json.JSONObject;

class StdSessionControlListener implements SessionControl.SessionControlListener {
    final CloudOfficeConvert owner;

    StdSessionControlListener(final CloudOfficeConvert arg_owner) {
        owner = arg_owner;
    }

    @Override
    public String getConvertXml(SessionControl session) {
        return null;
    }

    @Override
    public boolean onAnalyzeReceived(SessionControl session, SessionControl.FileInfo fileInfo, JSONObject json) {
        return true;
    }

    @Override
    public void onUploaded(int result, SessionControl session) {
        final int ttoal = session.getFileInfo().getTotalPage();
        owner.dispatchEvent(2, result, ttoal);
    }
}
