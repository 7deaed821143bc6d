/*
 * Callback contract for handing over or clearing per-page downloaded image lists, and for saving
 * Excel setting lists.
 */
package com.obvovan.mfc.brprint.officeprint.model;

import java.util.List;

public interface CloudOfficeConvertCallback {
    public void updateDownloadImageList(int pageNumber, List printItemList);
    public void clearDownloadImageList(int pageNumber);
    public void clearAllDownloadImageList();
    public void saveExcelSettingList(List excelList);
}
