/*
 * Searches folders, on the SD card or in a cloud storage service, for entries whose file name
 * contains a query, ignoring case. search queues the given folders and lists the first one on a
 * shared single-thread executor. Each listing result comes back through onListing, which queues
 * subfolders, adds matches to the caller's result list and lists the next queued folder. When the
 * queue is empty, the completion Runnable runs on the UI thread; a failure clears the results and
 * runs the exception Runnable there instead.
 */
package com.obvovan.mfc.brprint.generic;

import android.app.Activity;

import com.obvovan.mfc.brprint.cloudstorage.generic.Entity;
import com.obvovan.mfc.brprint.cloudstorage.generic.StorageServiceCallbackIfc;
import com.obvovan.mfc.brprint.cloudstorage.generic.StorageServiceIfc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class SearchFiles implements StorageServiceCallbackIfc {
	
	private static final String SEPARATOR = "/";
	private Activity mActivity;	
	private final Runnable mListener;
	/**
	 * Replaced by the caller's list in the constructor, so matches are added straight into a list
	 * the caller owns.
	 */
	private List mSearchResult = new ArrayList();
	/**
	 * Queue of folders still to list; entries added during the search hold the whole ancestry
	 * joined by '|', and only the last segment is passed to the lister.
	 */
	private List mFolderList = new ArrayList();
	private Runnable mExceptionListener;
	private Exception mException;
	/**
	 * Static, so every SearchFiles instance shares one executor; stop shuts it down and clears it,
	 * and the next search or listing result creates a fresh one.
	 */
	private static ExecutorService mSingleThreadExecutor;
	private String mQuery;
	ListSDFiles mSearchSdFile = null;
	ListCloudFiles mSearchCloudFile = null;
	private StorageServiceIfc mStorageService = null;
	private String mCurrentFolder = null;
	/**
	 * Set by abort so that listing results arriving afterwards are ignored; reset by each new
	 * search.
	 */
	private boolean mAborted = false;
	
	public SearchFiles(Activity activity, Runnable listener, List result, StorageServiceIfc storage, Runnable exceptionListener) {
		mActivity = activity;
		mListener = listener;
		mSearchResult = result;
		mExceptionListener = exceptionListener;
		// With no storage service the search uses ListSDFiles; otherwise search creates a new
		// ListCloudFiles each time it runs.
		if ( storage == null ) {
			mSearchSdFile = new ListSDFiles(this);
		} else {
			mStorageService = storage;
		}
	}
	
	private String getEntityFileName( Entity en ) {
		
		String fileName = null;
		if ( en.mPath != null ) {
			// String.split drops trailing empty pieces, so a path such as a/b/ still yields b.
			String[] parts = en.mPath.split(SEPARATOR);
			if ( parts != null ) {
				fileName = parts[parts.length-1];
			}
		}
		
		return fileName;
	}
	
	private boolean isInResults( Entity entity ) {
		
		Entity en = null;
		
		if ( mSearchResult.size() > 0 ) {
			for ( int i=0; i<mSearchResult.size(); i++ ) {
				en = (Entity)mSearchResult.get(i);
				// Duplicates are detected by equal mPath, compared against every result so far.
				if ( entity.mPath.equals(en.mPath) ) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	private void matchFile( Entity en ) {
		
		int targetLength=0;
		int sourceLength=0;		
		int i=0;
		
		
		String sourceFileName = getEntityFileName(en);
		if ( sourceFileName == null ) {
			return;
		}
		
		if ( mQuery == null ) {
			return;
		} 
		
		String targetFileName = mQuery;
		
		sourceLength = sourceFileName.length();
		targetLength = targetFileName.length();
		
		// Case-insensitive substring test that compares the whole query at each start position in
		// the name; for the name Photo.JPG and the query jpg, the match is found at position 6. A
		// query longer than the rest of the name never matches at that position.
		for ( i = 0; i < sourceLength; i++ ) {
			if ( sourceFileName.regionMatches(
								true,
								i,
								targetFileName,
								0,
								targetLength) ) {
				if ( isInResults(en) == false ) {
					// Matches are tagged with the current folder chain so the caller can tell
					// where each file was found.
					en.mParentFolder = mCurrentFolder;
					mSearchResult.add(en);
				}
				break;
			}
		}
	}
	
	
	public void setQuery(String query) {
		
		mQuery = query;
	}
	
	private void stop() {
		
		// shutdownNow interrupts a listing that is running and discards any queued ones.
		if ( mSingleThreadExecutor != null ) {
			mSingleThreadExecutor.shutdownNow();
			mSingleThreadExecutor = null;						
		}
	}
	
	public void abort() {
		
		// Queue and results are cleared under the same lock that search, onListing and
		// onListingFailed hold, so none of them sees a half-cleared state; the cloud listing is
		// stopped outside the lock.
		synchronized (this) {
			mAborted = true;
			mSearchResult.clear();
			mFolderList.clear();
		}
		
		if ( mSearchCloudFile != null ) {
			mSearchCloudFile.stopListing();
		}
		
		stop();
	}
	
	public synchronized void search ( List folderList )
	{
		mAborted = false;
		if ( mFolderList != null ) {
			mFolderList.clear();
			mFolderList.addAll(folderList);
		} 
		
		// An empty folder list starts no listing, so neither the completion nor the exception
		// Runnable runs.
		if ( mFolderList.size() > 0 ) {
			
			String folder = (String)mFolderList.get(0);
			mFolderList.remove(0);
			mCurrentFolder = folder;
			
			if ( mStorageService != null ) {
				// The new ListCloudFiles registers this object as the storage callback, which
				// routes results to onListing.
				mSearchCloudFile = new ListCloudFiles(mStorageService, this);
			}
			
			try {
				Runnable listener = new ListFileThread(this, folder);
				
				if ( mSingleThreadExecutor == null ) {
					
					mSingleThreadExecutor = Executors.newSingleThreadExecutor();
				}
				mSingleThreadExecutor.execute(listener);
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
	
	public Exception getException() {
		
		return mException;
	}
	
	
	@Override
	public synchronized void onListing(List entities) {
		
		Entity entity;
		
		if ( mAborted ) {
			return;
		}
		
		if ( entities != null && entities.size() > 0 ) {
			for ( int i=0; i<entities.size(); i++ ) {
				entity = (Entity)entities.get(i);
				if ( entity.mIsDir ) {
					
					// Subfolders are appended at the end, so folders are listed level by level:
					// listing A with a child directory /A/B queues A|/A/B.
					mFolderList.add(mCurrentFolder + "|" + entity.mPath);
				}
				matchFile(entity);
			}
		}
		
		if ( mFolderList.size() > 0 ) {
			String folder = (String)mFolderList.get(0);
			mFolderList.remove(0);
			mCurrentFolder = folder;
			// Only the last '|' segment is the path to list; for A|/A/B the lister gets /A/B,
			// while mCurrentFolder keeps the whole chain.
			String[] folders = folder.split("\\|");
			folder = folders[folders.length-1];
			Runnable listener = new ListFileThread(this, folder);
			if ( mSingleThreadExecutor == null ) {
				mSingleThreadExecutor = Executors.newSingleThreadExecutor();
			}
			try {
				mSingleThreadExecutor.submit(listener);
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		} else {
			
			// No folder is left, so the search is complete.
			mActivity.runOnUiThread( mListener );
		}
	}


	@Override
	public void onDownload() {			
	}


	@Override
	public void onUpload() {		
	}

	@Override
	public synchronized void onListingFailed(final Exception e) {
		
		// An exception whose text names FilerInterruptedException only clears the results: the
		// queue is kept, no exception is stored and no listener runs.
		if ( e.toString().contains("FilerInterruptedException") ) {
			mSearchResult.clear();
		} else {
			
			mException = e;
			mSearchResult.clear();
			mFolderList.clear();
			if ( mExceptionListener != null ) {
				mActivity.runOnUiThread(mExceptionListener);
			}
		}
	}

	@Override
	public void onDownloadFailed(Exception e) {
	}

	@Override
	public void onUploadFailed(Exception e) {
	}

	@Override
	public void onGetAccountInfo(String info) {
	}

	@Override
	public void onGetAccountInfoFailed(Exception e) {
	}

	@Override
	public void onLogout() {
	}

	@Override
	public void onExceptionFailed(int eventId) {
	}

	@Override
	public void onSearch(List result) {
	}

	@Override
	public void onGetThumbnail(File file) {
	}

	@Override
	public void onSearchFailed(Exception e) {
	}

	@Override
	public void onGetThumbnailFailed(Exception e) {
	}

}
