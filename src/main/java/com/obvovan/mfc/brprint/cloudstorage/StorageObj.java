package com.obvovan.mfc.brprint.cloudstorage;

import com.obvovan.mfc.brprint.cloudstorage.generic.Entity;

import java.io.File;

/**
 * This class is for cloud storage service's object
 */
public abstract class StorageObj {
    private static final String FOLDER = "folder";

    private Entity mEntity = null;
    private boolean mIsSharedFolder = false;
    private String mLocalFilePath = null;

    public abstract void accept(StorageObj$Visitor visitor);

    /**
     * Constructor of cloud object, which cannot use directly.
     *
     */
    public StorageObj(Entity entity) {
        this.mEntity = entity;
    }

    /**
     * Gets file size of cloud object
     *
     * @return long, the file size
     */
    public long getFileSize() {
        return mEntity.mFileSize;
    }

    /**
     * Get the local file path if the file have been downloaded.
     *
     * @return String, the local file path
     */
    public String getLocalFilePath() {
        return mLocalFilePath;
    }

    /**
     * Gets the last modified time of cloud object
     *
     * @return String, the last modified time
     */
    public String getModifiedTime() {
        return mEntity.mModifiedTime;
    }

    /**
     * Gets the object type, "folder" or the MIME type
     *
     * @return String, the object type
     */
    public String getObjectType() {
        // Folders get the fixed type "folder" before any extension check, so a folder named
        // "x.pdf" is still reported as a folder.
        if (mEntity.mIsDir) {
            return FOLDER;
        }

        String type = getFileType(mEntity.mPath);
        // The type from the extension wins; the entity's own MIME type is used only when the
        // extension is not in the table.
        if ((type == null || type.length() <= 0) && (mEntity.mMimeType != null)) {
            type = mEntity.mMimeType;
        }
        return type;
    }

    /**
     * Gets the absolute file path of parent folder
     *
     * @return String, the absolute file path
     */
    public String getParentPath() {
        if (mEntity.mParentFolder == null) {
            return BrStorageServiceGeneric.getParentPath(mEntity.mPath);
        } else {
            return mEntity.mParentFolder;
        }
    }

    /**
     * Gets absolute file path of cloud object
     *
     * @return String, the file path
     */
    public String getPath() {
        return mEntity.mPath;
    }

    /**
     * Gets the object title, the object name
     *
     * @return String, the title of object
     */
    public String getTitle() {
        // The name stored on the entity wins over the last segment of the path, as long as it is
        // non-empty.
        String fileName = getFileName(mEntity.mPath);
        if (mEntity != null && mEntity.mFileName != null && mEntity.mFileName.length() > 0) {
            fileName = mEntity.mFileName;
        }
        return fileName;
    }

    /**
     * Get the format's object name.
     *
     * @param cloudType, cloud service type
     * @return String, the note name for Evernote, otherwise the title
     */
    public String getTitle(int cloudType) {
        // 103 is the Evernote service type
        if (cloudType == 103) {
            // For service type 103 the title comes from the path with its extension removed, not
            // from the entity's file name.
            String fileNameNoEx = BrStorageServiceGeneric.getFileNameNoEx(mEntity.mPath);
            return BrStorageServiceGeneric.getEvernoteNotename(fileNameNoEx);
        } else {
            return getTitle();
        }
    }

    /**
     * Gets the directory status of cloud object
     *
     * @return boolean, if the object is a directory or not
     */
    public boolean isDir() {
        return mEntity.mIsDir;
    }

    /**
     * Gets the share status of cloud object
     *
     * @return true means share folder and false no share
     */
    public boolean isSharedFolder() {
        return mIsSharedFolder;
    }

    /**
     * Sets the local file path
     *
     * @param localPath the file absolute path on the device
     */
    public void setLocalFilePath(String localPath) {
        this.mLocalFilePath = localPath;
    }

    /**
     * Sets shared folder status
     */
    public void setIsSharedFolder(boolean shared) {
        this.mIsSharedFolder = shared;
    }

    /**
     * JPEG becomes a photo, the listed document types and PNG become plain files, and notes become
     * note objects. Any other type, such as GIF, BMP or Forms, gives null. The JPEG check in the
     * file list is never reached, because the first branch already returns for it.
     */
    private static StorageObj createFile(String fileType, Entity mEntity) {
        if (StorageFileType.MIME_MS_IMAGE.equals(fileType)) {
            return new StoragePhoto(mEntity);
        } else if (StorageFileType.MIME_PDF.equals(fileType) ||
                StorageFileType.MIME_TXT.equals(fileType) ||
                StorageFileType.MIME_IMAGE_PNG.equals(fileType) ||
                StorageFileType.MIME_MS_IMAGE.equals(fileType) ||
                StorageFileType.MIME_MS_DOC.equals(fileType) ||
                StorageFileType.MIME_MS_DOCX.equals(fileType) ||
                StorageFileType.MIME_MS_XLS.equals(fileType) ||
                StorageFileType.MIME_MS_XLSX.equals(fileType) ||
                StorageFileType.MIME_MS_PPT.equals(fileType) ||
                StorageFileType.MIME_MS_PPTX.equals(fileType) ||
                StorageFileType.MIME_GOOGLE_DOCS.equals(fileType) ||
                StorageFileType.MIME_GOOGLE_SHEETS.equals(fileType) ||
                StorageFileType.MIME_GOOGLE_SLIDES.equals(fileType)) {
            return new StorageFile(mEntity);

        } else if (StorageFileType.MIME_MS_NOTE.equals(fileType)) {
            return new StorageNote(mEntity);
        }
        return null;
    }

    /**
     * Creates the storage object for the entity
     *
     * @param mEntity,  the file entity
     * @return StorageObj object, which can be {@link StorageFolder}, {@link StorageNote}, {@link StoragePhoto} and {@link StorageFile}
     */
    public static StorageObj create(Entity mEntity) {
        if (mEntity == null) {
            return null;
        }

        // Directories skip the type lookup, but a null path still returns null for them too.
        boolean isDir = mEntity.mIsDir;
        String desc = null;
        if (mEntity.mPath == null) {
            return null;
        }

        String fileName = getFileName(mEntity.mPath);
        // The name passed here has the folder part removed, so dots in folder names cannot create
        // a false extension.
        desc = getFileType(fileName);
        if (desc == null) {
            desc = mEntity.mMimeType;
        }

        StorageObj navObj = null;
        if (isDir) {
            navObj = new StorageFolder(mEntity);
        } else if (desc != null) {
            navObj = createFile(desc, mEntity);
        }
        return navObj;
    }

    /**
     * Returns the text after the last '/'. A null path or a path with no '/' gives File.separator,
     * not the input itself, so "a.pdf" with no slash has no extension.
     */
    private static String getFileName(String name) {
        if (name == null) {
            return File.separator;
        }
        int start = name.lastIndexOf('/');
        if (start < 0) {
            return File.separator;
        }
        return name.substring(start + 1);
    }

    private static String getFileType(String name) {
        String ext = StorageFileType.getExtByFilename(name);
        if (ext == null) {
            return null;
        }
        return (String) StorageFileType.EXT2MIME.get(ext.toLowerCase());
    }
}
