package com.obvovan.mfc.brprint.generic;

import com.obvovan.mfc.brprint.cloudstorage.generic.Entity;
import com.obvovan.mfc.brprint.cloudstorage.generic.StorageServiceCallbackIfc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists a folder of the device storage and hands the entries to the callback, the same way
 * ListCloudFiles does for a cloud storage.
 */
public class ListSDFiles
{
	private StorageServiceCallbackIfc callback;

	public ListSDFiles( StorageServiceCallbackIfc cb )
	{
		callback = cb;
	}

	public void getList( String path )
	{
		File[] files = new File(path).listFiles();
		// listFiles gives null when the path is not a readable directory or an I/O error occurs;
		// that is reported as a failed listing.
		if ( files == null )
		{
			callback.onListingFailed(new Exception());
			return;
		}
		List entities = new ArrayList();
		for ( File f : files )
		{
			Entity en = new Entity();
			en.mIsDir = f.isDirectory();
			en.mParentFolder = path;
			en.mPath = f.getPath();
			en.mFileName = f.getName();
			en.mFileSize = f.length();
			// Milliseconds since the epoch, as text; 0 when the time can't be read.
			en.mModifiedTime = String.valueOf(f.lastModified());
			entities.add(en);
		}
		callback.onListing(entities);
	}
}
