/*
 * Picks stale cache files: names starting with the owner's prefix but not with its current file
 * name. With current "a.0000000f", the name "a.00000001.png" is picked.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import java.io.File;
import java.io.FilenameFilter;

class CacheFileFilter implements FilenameFilter {
    final CacheFileCreator owner;

    CacheFileFilter(CacheFileCreator owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith(owner.prefix) && !name.startsWith(owner.fileName);
    }
}
