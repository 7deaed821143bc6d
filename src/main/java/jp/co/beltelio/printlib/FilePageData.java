/*
 * Wraps a spooled page file so it can be copied into the print context's output stream with
 * progress reports, then deleted.
 */
package jp.co.beltelio.printlib;

import jp.co.beltelio.prt.PrintUtil.Printing.Progress;
import jp.co.beltelio.prt.PrintUtil.Printing.Util;

import java.io.File;
import java.io.FileInputStream;

class FilePageData extends PrintContext.PageData {
    final Pcl6PrintContext context;
    private File pageFile;

    public FilePageData(Pcl6PrintContext context, File file) {
        // PageData is an inner class of PrintContext, so its constructor needs the enclosing
        // context as qualifier.
        context.super();
        this.context = context;
        pageFile = file;
    }

    @Override
    public void destroy() {
        // Deleting and nulling the file makes repeated calls do nothing.
        if (pageFile != null) {
            pageFile.delete();
            pageFile = null;
        }
    }

    @Override
    public boolean put(PrintJob printJob, Progress progressListener) {
        // The length is read before opening and serves as the total for progress.
        long length = pageFile.length();
        FileInputStream fileInputStream = Util.openFileInput(pageFile);
        boolean result;
        try {
            result = Util.copyStreamWithProgress(context.getOutputStream(), fileInputStream, length, 65536, progressListener);
        } finally {
            Util.closeQuietly(fileInputStream);
        }
        // Progress is set to complete only when the whole copy succeeded.
        if (result) {
            progressListener.setProgress(1.0f);
        }
        return result;
    }
}
