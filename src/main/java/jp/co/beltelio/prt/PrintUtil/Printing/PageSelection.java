/*
 * Tracks which page indices are selected and maps positions among the unselected pages to real
 * page indices. With predefined true an index is a real page index; with false it is a position
 * among unselected pages and is converted first. A lazily built cache lists the unselected indices
 * in order and is dropped whenever the selection or page count changes. Subclasses provide
 * drawing, sizing and orientation and report their count through setPageCount.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class PageSelection
{
    private HashSet selectedPages;
    private int pageCount;
    private ArrayList pageIndexCache;
    
    public PageSelection()
    {
    	selectedPages = new HashSet();
    }
    
    public void setSelected(boolean selected, int index, boolean predefined)
    {
    	if (!predefined)
    	{	index = getUnselectedIndex(index); }
    	
    	// add and remove return true only when the set changed, so repeating a selection keeps the
    	// cache.
    	boolean cacheDirty = selected ? selectedPages.add(index) : selectedPages.remove(index);
    	if (cacheDirty)
    	{	pageIndexCache = null; }
    }
    
    public boolean isSelected(int index, boolean predefined)
    {
    	if (!predefined)
    	{	index = getUnselectedIndex(index); }

    	return selectedPages.contains(index);
    }

    /**
     * Example: 5 pages with 1 and 3 selected gives a cache of [0, 2, 4], so position 1 maps to 2.
     * A position past the end, such as 3, returns 0.
     */
    public int getUnselectedIndex(int index)
    {
    	if (pageIndexCache == null)
    	{	pageIndexCache = new ArrayList();
    		int count = getPageCount();
    		
    		for (int i=0; i<count; i++)
    		{	if(!isSelected(i, true))
    		{	pageIndexCache.add(i); }
    		}
    	}
    	
    	if (index >= pageIndexCache.size())
    	{	return 0; }
    	
    	return (Integer)pageIndexCache.get(index);
    }
    
    public int getPageCount()
    {
    	return pageCount;
    }
 
    public int getUnselectedCount()
    {
    	// Clamped at 0, because the set may hold indices beyond a page count that has since
    	// shrunk.
    	int returnValue = getPageCount() - selectedPages.size();
    	return (returnValue <= 0) ? 0 : returnValue;
    }
 
    public abstract void drawPage(PrintLayout layout, int pageIndex, SizeFloat paperSize, SizeFloat printableRegion, boolean rotatePage, boolean markNA, ProgressTracker progress);
    
    public abstract void setPageSize(SizeFloat size);
    
    public abstract OrientationOption getOrientation(int index, boolean predefined);
    
    protected void setPageCount(int value)
    {
    	if (pageCount != value)
    	{	pageCount = value;
    		pageIndexCache = null;
    	}
    }
    
    public String getLabel() { return ""; };
}
