/*
 * Accepts only files whose names start with PrintImagePicture, whatever the directory; it keeps a
 * reference to its PageCanvas.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import java.io.File;
import java.io.FilenameFilter;

class PictureFileFilter implements FilenameFilter {
    final PageCanvas owner;

    PictureFileFilter(PageCanvas pageCanvas) {
        super();
        this.owner = pageCanvas;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith("PrintImagePicture");
    }
}
