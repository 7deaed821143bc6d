package jp.co.beltelio.prt.PrintUtil;

/**
 * Header values for one raster image. width and height are in pixels.
 */
public class RasterHeader{
	public long width;		//this pix width
	public long height;		//this pix height
	public long datalength;
	public long bytesperline;
}
