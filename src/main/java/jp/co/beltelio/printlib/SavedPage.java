package jp.co.beltelio.printlib;

import jp.co.beltelio.prt.PrintUtil.Printing.Progress;

import java.io.File;

import jp.co.beltelio.printlib.PrintContext.PageData;

/**
 * Holds one compressed page file and its sizes until it is printed. The file is deleted only by
 * destroy.
 */
class SavedPage extends PageData {
    /**
     * Instantiates a new saved page.
     *
     * @param outer the context that prints the page
     * @param file the compressed page file
     * @param size_x the size_x
     * @param size_y the size_y
     * @param len5 the len5
     */
    public SavedPage(HbplSfpContext outer, File file, int size_x, int size_y, int len5) {
        outer.super();
        this.outer = outer;
        this.file = file;
        width = size_x;
        height = size_y;
        // len5 is the compressed byte count that putPage copies from the file.
        spare = len5;
    }

    /* (non-Javadoc)
     * @see jp.co.beltelio.printlib.PrintContext.PageData#destroy()
     */
    @Override
    public void destroy() {
        // Safe to call more than once; the second call finds file null.
        if (file != null) file.delete();
        file = null;
    }

    /* (non-Javadoc)
     * @see jp.co.beltelio.printlib.PrintContext.PageData#put(jp.co.beltelio.printlib.PrintJob, jp.co.beltelio.printlib.Progress)
     */
    @Override
    public boolean put(PrintJob job, Progress listener) {
        return outer.putPage(file, width, height, spare, job, listener);
    }

    /**
     * The outer Context.
     */
    private final HbplSfpContext outer;

    protected File file;

    /** The size_x. */
    public int width;

    /** The size_y. */
    public int height;

    /** The len5. */
    public int spare;
}
