package com.obvovan.mfc.brprint;

import android.app.Application;
import android.content.Context;

import java.io.File;

/**
 * The library's application object: holds its context and the Wi-Fi control that device discovery
 * takes its broadcast address from. Until it is created, discovery uses the default broadcast.
 */
public class BrLibApp extends Application {

    /** Folder of cached thumbnails and downloaded files. */
    public static final File CACHE_FOLDER = new File(BrFolder.mExternalTempFolder + "/cache");

    /**
     * Null until onCreate has run.
     */
    private static BrLibApp sInstance = null;
    /**
     * Built with the class, before onCreate; it is only started in onCreate.
     */
    private static final WiFiControl sWifiControl = new WiFiControl();

    public static BrLibApp getInstance() {
        return sInstance;
    }

    public static WiFiControl getWifiControl() {
        return sWifiControl;
    }

    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Until this runs, discovery uses the default broadcast address.
        sWifiControl.startManager(this, null);
    }
}
