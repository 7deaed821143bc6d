/*
 * Filename filter that accepts names starting with the given prefix (case-sensitive) and ignores
 * the directory argument; an empty prefix accepts every name.
 */
package jp.co.beltelio.printlib;

import java.io.File;
import java.io.FilenameFilter;

// prefixフィルター
final class PrefixFileFilter implements FilenameFilter {

    final String prefix;

    PrefixFileFilter(final String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean accept(File file, String name) {
        return name.startsWith(prefix);
    }

}
