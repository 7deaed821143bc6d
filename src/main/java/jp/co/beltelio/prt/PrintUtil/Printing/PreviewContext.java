/*
 * Wraps a caller-supplied Canvas in a thumbnail-using CanvasContext for preview drawing. Every job
 * and page output hook is empty, so nothing is written to a printer or spool.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import android.graphics.Canvas;

public class PreviewContext extends PrintContext
{
	private static final String TAG = PreviewContext.class.getCanonicalName();
	private CanvasContext graphicsContext;

	public PreviewContext(Canvas c, eColorSpaceType rederingColorSpaceType) {
		graphicsContext = new CanvasContext(rederingColorSpaceType, 0, true);
		graphicsContext.setCanvas(c);
	}

	@Override
	public GraphicsContext getGraphicsContext() {
		return graphicsContext;
	}
	@Override
	protected void putJobHeader(PrintJob pj){}
	@Override
	protected void putJobTrailer(PrintJob pj){}
	@Override
	protected void putBeginSession(PrintJob pj){}
	@Override
	protected void putEndSession(PrintJob pj){}
	@Override
	protected void putBlankPage(PrintJob pj){}

}
