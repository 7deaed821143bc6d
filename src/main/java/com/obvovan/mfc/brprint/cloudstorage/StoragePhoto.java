package com.obvovan.mfc.brprint.cloudstorage;

import com.obvovan.mfc.brprint.cloudstorage.generic.Entity;

/**
 * StoragePhoto class for picture file
 */
public class StoragePhoto extends StorageObj {

    private Entity Entity = null;

    /**
     * Constructor to create picture object
     *
     */
    public StoragePhoto(Entity entity) {
        super(entity);
        Entity = entity;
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
     * Method to get the directory status of picture
     *
     */
    @Override
    public boolean isDir() {
        // The field shares the name of its type, so this reads the instance field and not anything
        // static.
        return Entity.mIsDir;
    }
}
