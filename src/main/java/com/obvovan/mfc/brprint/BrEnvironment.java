/*
 * Holds constants shared through the interface: a toast duration, the log tag, two disk-space
 * thresholds, integer indexes into the SharedPref_Print key array, and three marker files under
 * the save folder base. The marker files are built once, when the interface is initialized, from
 * BrFolder.mExternalSaveFolderBase, so a later BrFolder.update does not move them.
 */
package com.obvovan.mfc.brprint;

import java.io.File;

public interface BrEnvironment {

    public static final int TOAST_TIME = 5000; // Toast time

    public static final String TAG = "brPrintAndScan";
    /**
     * The thresholds are 1 * 1024 = 1024 and 50 * 1024 = 51200, so the near-full threshold is
     * fifty times the full one.
     */
    public static final long JudgeDiskFull = 1 * 1024;
    public static final long JudgeDiskNearFull = 50 * 1024;

    public static int mn_INDEX_SHAREDPREF_PRINT_JPG = 0;
    public static int mn_INDEX_SHAREDPREF_PRINT_PDF = 1;
    public static int mn_INDEX_SHAREDPREF_PRINT_WEB = 2;
    public static int mn_INDEX_SHAREDPREF_PRINT_SCAN = 3;
    public static int mn_INDEX_SHAREDPREF_PRINT_TXT = 4;
    public static int mn_INDEX_SHAREDPREF_PRINT_MAIL_TXT = 5;
    public static int mn_INDEX_SHAREDPREF_PRINT_MAIL_HTML = 6;
    public static int mn_INDEX_SHAREDPREF_PRINT_MS_DOC = 7;
    public static int mn_INDEX_SHAREDPREF_PRINT_MS_XLS = 8;
    public static int mn_INDEX_SHAREDPREF_PRINT_MS_PPT = 9;

    /**
     * Indexed by the mn_INDEX_SHAREDPREF_PRINT_* values; positions 5 and 6, the mail text and mail
     * HTML indexes, hold null, so a lookup with either index yields no key.
     */
    public static final String[] SharedPref_Print = { "SelectedPref_Print_jpg",
                                                      "SelectedPref_Print_pdf",
                                                      "SelectedPref_Print_web",
                                                      "SelectedPref_Scan",
                                                      "SelectedPref_Print_txt",
                                                      null, null,
                                                      "SelectedPref_Print_msdoc",
                                                      "SelectedPref_Print_msxls",
                                                      "SelectedPref_Print_msppt",};


    public static final File mWifiCheckOffFile = new File(BrFolder.mExternalSaveFolderBase + File.separator + "ips.wifi.check.off");
    public static final File mLogEnableFile = new File(BrFolder.mExternalSaveFolderBase + File.separator + "ips.log.on");
    public static final File mImapLogEnableFile = new File(BrFolder.mExternalSaveFolderBase + File.separator + "ips.imap.log.on");

}
