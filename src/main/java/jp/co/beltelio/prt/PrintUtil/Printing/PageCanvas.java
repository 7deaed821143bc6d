/*
 * Records a page as a list of drawing pieces and replays them onto a real canvas. beginPage sets
 * the page size and scale and returns a RecordingCanvas tied to this page. render adds a
 * PrintImagePicture only if it rendered. draw replays all pieces in insertion order, and flush
 * releases each piece. The constructor picks a cache directory through FileManager, whose handler,
 * clearFiles, can remove matching picture files.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class PageCanvas implements PrintablePage {
    /**
     * Pieces in insertion order; flush releases them but does not remove them, so draw still
     * iterates them afterwards.
     */
    private List pieces = new ArrayList();
    private float pageWidth;
    private float pageHeight;
    boolean ready;
    Stack stateStack = new Stack();
    Canvas canvas;
    RectF bounds;
    Matrix matrix = new Matrix();
    float scale;
    File cacheDir;
    boolean persistent;

    public PageCanvas(boolean persistent, Context context)
    {
        this.persistent = persistent;

        FileProcessor cfhandler = new FileCallback(this);

        // Passes a FileCallback bound to this page as the handler, so it runs on internal and,
        // when present, external storage before the directory is chosen.
        cacheDir = FileManager.chooseStorage(null, cfhandler, context);
    }

    /**
     * Deletes files in dir accepted by PictureFileFilter; a null dir or a listing that fails does
     * nothing, and failed deletions are ignored.
     */
    void clearFiles(File dir)
    {
        if (dir == null)
        {
            return;
        }

        FilenameFilter filter = new PictureFileFilter(this);

        File[] files = dir.listFiles(filter);

        if (files == null)
        {
            return;
        }

        for (File file : files)
        {
            file.delete();
        }
    }

    void addPiece(CanvasOperation piece)
    {
        pieces.add(piece);
    }

    @Override
    public float getHeight()
    {
        return pageHeight;
    }

    /**
     * Stores the size reported by getWidth and getHeight and the scale, then returns a new
     * RecordingCanvas tied to this page.
     */
    public Canvas beginPage(float width, float height, float scale)
    {
        this.pageWidth = width;
        this.pageHeight = height;
        this.scale = scale;

        canvas = new RecordingCanvas(this);

        return canvas;
    }

    public boolean render(PrintImage image, PaperBox box, Progress progress)
    {
        PrintImagePicture piece = new PrintImagePicture(this, image, box, bounds, progress);

        // A picture that did not render is dropped and false is returned, so the list is
        // unchanged.
        if (!piece.isRendered())
        {
            return false;
        }

        addPiece(piece);

        return true;
    }

    @Override
    public float getWidth()
    {
        return pageWidth;
    }

    public void flush()
    {
        for (Iterator it = pieces.iterator(); it.hasNext(); )
        {
            CanvasOperation piece = (CanvasOperation) it.next();
            piece.release();
        }
    }

    public void reset()
    {
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Copies the target canvas's current matrix into the matrix field before replaying the
        // pieces.
        canvas.getMatrix(matrix);

        for (Iterator it = pieces.iterator(); it.hasNext(); )
        {
            CanvasOperation piece = (CanvasOperation) it.next();
            piece.draw(canvas);
        }
    }

    /**
     * Always throws PrintRuntimeException.
     */
    public void notSupported()
    {
        throw new PrintRuntimeException();
    }
}
