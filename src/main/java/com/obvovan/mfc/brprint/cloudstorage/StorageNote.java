package com.obvovan.mfc.brprint.cloudstorage;

import com.obvovan.mfc.brprint.cloudstorage.generic.Entity;

/**
 * Storage note object, which is for Evernote notes
 */
public class StorageNote extends StorageObj {

    private Entity mEntity = null;

    /**
     * Constructor of storage note object, which create with the note's entity
     *
     * @param entity
     */
    public StorageNote(Entity entity) {
        super(entity);
        mEntity = entity;
    }

    /**
     * The method to accept visitor
     *
     * @param visitor
     */
    @Override
    public void accept(StorageObj$Visitor visitor) {
        visitor.visit(this);
    }

    /**
     * get the is directory flag of object
     *
     * @return is directory or not
     */
    @Override
    public boolean isDir() {
        // Reads the entity flag, so this gives the same result as the base class method.
        return mEntity.mIsDir;
    }
}
