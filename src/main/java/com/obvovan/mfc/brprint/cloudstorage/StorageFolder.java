package com.obvovan.mfc.brprint.cloudstorage;

import com.obvovan.mfc.brprint.cloudstorage.generic.Entity;

/**
 * StorageFolder class for folder
 */
public class StorageFolder extends StorageObj {

    private Entity mEntity = null;

    /**
     * Constructor to create folder object
     *
     */
    public StorageFolder(Entity entity) {
        super(entity);
        mEntity = entity;
    }

    /**
     * Method to accept StorageObj visitor
     *
     * @param visitor
     */
    @Override
    public void accept(StorageObj$Visitor visitor) {
        visitor.visit(this);
    }

    /**
     * Method to get the directory status of folder
     *
     */
    @Override
    public boolean isDir() {
        // A null entity would throw here, since this reads the field directly.
        return mEntity.mIsDir;
    }
}
