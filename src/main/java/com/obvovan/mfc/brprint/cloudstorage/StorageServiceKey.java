/*
 * Holds the Dropbox, Evernote and OneDrive key and secret strings as public constants.
 */
package com.obvovan.mfc.brprint.cloudstorage;

/**
 * Keys for the cloud storage services
 */
public class StorageServiceKey {
    /**
     * Static final String literals are copied into each class that uses them at compile time, so
     * changing one needs those classes rebuilt.
     */
    public final static String DROPBOX_APP_KEY = "YOUR_DROPBOX_APP_KEY";
    public final static String DROPBOX_APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    public static final String EVERNOTE_CONSUMER_SECRET = "YOUR_EVERNOTE_CONSUMER_SECRET";
    public static final String EVERNOTE_CONSUMER_KEY = "YOUR_EVERNOTE_CONSUMER_KEY";
    public final static String ONEDRIVE_APP_KEY = "YOUR_ONEDRIVE_APP_KEY";
}
