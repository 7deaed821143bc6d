/*
 * Groups five section objects into one logging record and turns them into a flat string map. The
 * base-class reflection walk covers all five public fields, passes each nested mappable object its
 * field name as the key prefix, and so produces keys such as "printing.copies".
 */
package com.obvovan.mfc.brprint.bflog.models;

import com.obvovan.mfc.brprint.bflog.models.base.LoggerModelBase;
import com.obvovan.mfc.brprint.bflog.models.elements.Common;
import com.obvovan.mfc.brprint.bflog.models.elements.LoadInfo;
import com.obvovan.mfc.brprint.bflog.models.elements.PrintInfo;
import com.obvovan.mfc.brprint.bflog.models.elements.SaveInfo;
import com.obvovan.mfc.brprint.bflog.models.elements.ScanInfo;

import java.util.Map;

/**
 * Logging model
 */
public class BfLogModel extends LoggerModelBase {
    public Common common = new Common();
    public PrintInfo printing = new PrintInfo();
    public ScanInfo scanning = new ScanInfo();
    public SaveInfo saving = new SaveInfo();
    public LoadInfo loading = new LoadInfo();

    /**
     * Gets the map.
     *
     * @return the map
     */
    public Map toMap() {
        // A blank prefix adds no leading dot, so the top-level keys start with the bare field
        // names, e.g. "scanning.count" rather than ".scanning.count".
        return toMap("");
    }
}
