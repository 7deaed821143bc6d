/*
 * Passes each File it receives to the owner's deleteFiles, which treats it as a directory and
 * prunes stale cache files.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import java.io.File;

class CacheCleanupListener extends FileProcessor {
    final CacheFileCreator owner;

    CacheCleanupListener(CacheFileCreator owner) {
        this.owner = owner;
    }

    @Override
    public void process(File file) {
        owner.deleteFiles(file);
    }
}
