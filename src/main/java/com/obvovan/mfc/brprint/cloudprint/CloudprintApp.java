/*
 * Creates one capability, converter and preview object per instance, and links the preview to this
 * converter at construction.
 */
package com.obvovan.mfc.brprint.cloudprint;

import android.content.Context;

public class CloudprintApp {

    public static boolean allowPDFPirnt(Context context) {
        return true;
    }

    public CloudPdfCapability cloudPdfCapability = new CloudPdfCapability();
    public CloudPdfConvert cloudPdfConvert = new CloudPdfConvert();
    public CloudPdfPreview cloudPdfPreview = new CloudPdfPreview();

    public CloudprintApp() {
        cloudPdfPreview.init(cloudPdfConvert);
    }


}
