/*
 * Adapts a generic Entity into a StorageObj that takes its directory flag from the entity and
 * sends visitors to their StorageFile overload.
 */
package com.obvovan.mfc.brprint.cloudstorage;

import com.obvovan.mfc.brprint.cloudstorage.generic.Entity;

public class StorageFile extends StorageObj {

	private Entity mEntity = null;

	@Override
	public void accept(StorageObj$Visitor v) {
		v.visit(this);
	}

	@Override
	public boolean isDir() {
		return mEntity.mIsDir;
	}

	public StorageFile(Entity entity) {
		super(entity);
		mEntity = entity;
	}

}
