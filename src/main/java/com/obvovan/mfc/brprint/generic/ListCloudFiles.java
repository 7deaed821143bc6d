/*
 * Wraps a storage service for directory listing. The constructor registers the callback on the
 * service, getList starts a listing whose results arrive through that callback, and stopListing
 * cancels it.
 */
package com.obvovan.mfc.brprint.generic;

import com.obvovan.mfc.brprint.cloudstorage.generic.StorageServiceCallbackIfc;
import com.obvovan.mfc.brprint.cloudstorage.generic.StorageServiceIfc;

public class ListCloudFiles 
{
	private StorageServiceIfc mStorage;
	private StorageServiceCallbackIfc callback;
	
	public ListCloudFiles( StorageServiceIfc storage, StorageServiceCallbackIfc cb )
	{
		mStorage = storage;
		mStorage.setCallback(cb);
		callback = cb;
	}
	
	public void getList( String path )
	{
		// A non-zero return from listDirectory counts as failure and is reported at once through
		// onListingFailed with a plain Exception.
		if ( mStorage.listDirectory(path) != 0 )
		{
			Exception e = new Exception();
			callback.onListingFailed(e);
		}
	}
	
	public void stopListing()
	{
		mStorage.stopListDirectory();
	}
}
