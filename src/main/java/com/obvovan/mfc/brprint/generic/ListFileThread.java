/*
 * Runnable that lists one folder for a SearchFiles on its executor. It uses the SD-card lister
 * when that is set and the cloud lister otherwise, and it reports a null path back as a listing
 * failure.
 */
package com.obvovan.mfc.brprint.generic;

class ListFileThread implements Runnable {
	
	public ListFileThread(SearchFiles files, String path) {
		this.searchFiles = files;
		this.path = path;
	}

	private String path;
	
	
	@Override
	public void run() {
		
		if ( path != null ) {
			if ( searchFiles.mSearchSdFile != null ) {
				searchFiles.mSearchSdFile.getList(path);
			} else if ( searchFiles.mSearchCloudFile != null ) {
				searchFiles.mSearchCloudFile.getList(path);
			}
			
			// Clearing path after a cloud listing means that running this same instance again
			// takes the failure branch.
			if ( searchFiles.mSearchCloudFile != null ) {
				path = null;
			}
		} else {
			Exception e = new Exception();
			searchFiles.onListingFailed(e);					
		}
	}

	final SearchFiles searchFiles;
}
