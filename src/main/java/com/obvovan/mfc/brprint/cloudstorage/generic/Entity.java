package com.obvovan.mfc.brprint.cloudstorage.generic;

/**
 * Plain data holder for one listed file or folder; all fields are public and may be set in any
 * order.
 */
public class Entity {

    public boolean mIsDir;           // Is directory or file?
    public String mParentFolder;     // Parent path
    public String mPath;             // File/Folder path
    public String mFileName;         // File/Folder name
    public long mFileSize;           // File Size
    public String mModifiedTime;     // Last modified time
    public String mMimeType;         // Mime Type
}
