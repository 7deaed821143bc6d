/*
 * Page source backed by a list of PrintImage objects, one per page. Unlike its base class,
 * selecting a page removes that image from the list (clearing its flag) and resets the page count.
 * isSelected is therefore always false, and later indices shift down by one after each removal.
 * drawPage centres one image in the printable region and turns the page 270 degrees when the image
 * and the region differ in orientation and rotatePage allows it.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import java.util.List;

public class PageLayout extends PageSelection
{
	private List pages;
	private boolean autoRotate;
	
	public PageLayout(List pages, boolean isFlipped)
	{
		this.pages = pages;
		autoRotate = isFlipped;
	}

	public List getPages()
	{
		return pages;
	}
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside the list.
	 */
	public PaperSize getPageData(int index)
	{
		PrintImage printImage = (PrintImage)pages.get(index);
		return printImage.getPaperSize();
	}
	
    @Override
    public int getUnselectedIndex(int index)
    {
        // Clamps to the last page: with 3 pages, index 5 gives 2. An empty list gives -1.
        return (pages.size() - 1 <= index) ? pages.size() - 1 : index;
    }
    
    @Override
    public OrientationOption getOrientation(int index, boolean flipped)
	{
	 	// Indices past the end report Auto rather than throwing.
	 	if (pages.size() <= index)
	 	{	return OrientationOption.Auto; }

	 	PrintImage layoutImage = (PrintImage)pages.get(index);
	 	return (SizeFloat.isPortraitSize(layoutImage.getSize(flipped))) ? OrientationOption.Portrait : OrientationOption.Landscape;
	}
    
    @Override
    public void setPageSize(SizeFloat size)
    {
    	// The size argument is ignored; only the page count is synced with the list.
    	setPageCount(pages.size());
    }
    
    @Override
    public boolean isSelected(int index, boolean predefined)
    {
    	return false;
    }
    
    @Override
    public void setSelected(boolean selected, int index, boolean predefined)
    {
    	// The selected flag is ignored: any valid index removes that page, and an invalid one only
    	// refreshes the count.
    	if (0 <= index && index < pages.size())
    	{	PrintImage tmpImage = (PrintImage)pages.get(index);
    		tmpImage.setFlag(false);
    		 pages.remove(index);
    	}
    	
    	 setPageCount(pages.size());
    }

    @Override
    @SuppressWarnings("unused")
	public void drawPage(PrintLayout layout, int pageNumber, SizeFloat paperSize, SizeFloat imagePrintableRegion, boolean rotatePage, boolean markNA, ProgressTracker progress)
    {
		layout.finish();
		 
		// Out-of-range page numbers return after layout.finish() without laying anything out.
		if (pages.size() - 1 < pageNumber || pageNumber < 0)
		 {	return; }
		 
		PrintImage printImage = (PrintImage)pages.get(pageNumber);
		SizeFloat bitmapSize = printImage.getSize(layout.isRotated());
		PaperBox box = PaperBox.create(PointFloat.ZERO, paperSize);
		
		// True when exactly one of image and printable region is portrait.
		boolean rotate = (SizeFloat.isPortraitSize(bitmapSize)) ^ (SizeFloat.isPortraitSize(imagePrintableRegion));
		if (rotate && !rotatePage)
			imagePrintableRegion = SizeFloat.transposed(imagePrintableRegion);
		box = PaperBox.centered(box, imagePrintableRegion);

		layout.setMargins(box);
		layout.setPageSize(box.position.x, box.position.y);
		box.position = new PointFloat(PointFloat.ZERO);
		
		// only turn the page when orientations differ and rotation is allowed
		if (rotate && rotatePage)
		{	layout.setScale(270.0f);
			layout.setPageSize(-box.size.height, 0);
			box.size = SizeFloat.transposed(box.size);
		}
		
		// The image size is fitted within the box by SizeFloat.fitWithin and centred there.
		box = PaperBox.centered(box, SizeFloat.fitWithin(bitmapSize, box.size));
		layout.layout(printImage, box, new ProgressAdapter(this, progress));
		layout.prepare();
    }

}
