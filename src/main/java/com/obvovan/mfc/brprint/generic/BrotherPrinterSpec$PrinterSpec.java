/*
 * Holds one printer model's capability lists and defaults, all passed in at construction, and
 * answers lookups from print-setting code. Media and paper-size IDs map to offsets in their lists
 * in both directions, so a setting can be kept as an offset into the supported list and turned
 * back into an ID. Several defaults are fixed constants. Borderless support and the default
 * resolution also depend on the owning spec's sourceType, which is read on every call.
 */
package com.obvovan.mfc.brprint.generic;

import com.obvovan.mfc.brprint.Logger;

import java.util.List;

public class BrotherPrinterSpec$PrinterSpec
{
	 String      model;
	 int		type;			/* Printer type  */
	 int		jpegType;		 
  /**
   * The lists are stored as given, not copied, and the getters return the same objects, so a
   * change made through either side is seen by both.
   */
  List                    color;                       /* Supported color modes. */
  List                    duplex;                      /* Supported duplex modes. */
  List                    paperSize;                   /* Supported paper sizes. */
  List                    media;                       /* Supported media types. */
  List                    feedMode;                    /* Supported paper feed modes. */
  List               		density;                      /* Supported color densities. */
	 int		defaultPaperSize;		/* Default paper size. */
	 int		defaultMedia;			/* Default media.            */
	 List						   paperBorder;									/* Dimensions of the margin. */
	 List                dpi;                                     /* Supported resolution modes.*/              
    public BrotherPrinterSpec$PrinterSpec(BrotherPrinterSpec pSpec, String pModel,
    		int pType,
    		int njpegType,
    		  List                 _FeedMode,
    		  List                 _Density,
    		  List                 _Color,
    		  List                 _Duplex,
    		  List                 _SampleDocumentSize,
    		  List                 _prnMedia,
    		  List                 _MarginList,  
    		   int                   _defaultPaperSize ,
    		   int                   _defaultMedia ,
    		  List                 _resoluList   
    		)
     {
    	 spec = pSpec;
        model = pModel;
        type = pType;
        jpegType = njpegType;
        color = _Color;
        duplex = _Duplex;
        paperSize = _SampleDocumentSize;
        media = _prnMedia;
        feedMode = _FeedMode;
        density = _Density;
        defaultPaperSize = _defaultPaperSize;
        defaultMedia = _defaultMedia;
        paperBorder = _MarginList;
        dpi = _resoluList;
     }

    public String getModel()
    {
        return model;
    }
    
    public   int getOutputType()
    {
    	return type;
    }
    
    public   int getOutputJpegType()
    {
    	return jpegType;
    }
    
    public   void setOutputJpegType(int njpegType)
    {
    	Logger.d("BrotherPrinterSpec", "_njpegType " + njpegType);
    	jpegType = njpegType;
    }
    
    public  int getMediaIDByOff(int nNum)
    {
    	// Unboxes the element at that offset; an offset outside 0..size-1 throws
    	// IndexOutOfBoundsException from List.get.
    	return (int)media.get(nNum);
    }
    
    public  int getOffByMediaID(int nNum)
    {
    	int i;
    	try{
    		// Linear search that returns the first offset holding nNum; for example, media [1, 3,
    		// 7] with nNum 7 gives 2. An ID not in the list falls through to the thrown exception.
    		for(i=0;i<media.size();i++)
    		{    			
    			if(((int)media.get(i)) == nNum)
    				return i;
    				
    		}
    		throw new Exception("Undefifined MediaID");
    	}catch( Exception e)
    	{
    		// The checked exception escapes unchanged without a throws clause, so the caller gets
    		// an undeclared Exception instead of a sentinel offset.
    		throw sneakyThrow(e);
    	}
    }

    public  int getOffByPaperSizeID(int nNum)
    {
    	int i;
    	try{
    		for(i=0;i<paperSize.size();i++)
    		{
    			if( ((int)paperSize.get(i)) == nNum)
    				return i;
    		}
    		throw new Exception("Undefifined PaperSizeID");
    	}catch( Exception e)
    	{
    		throw sneakyThrow(e);
    	}
    }
    
    public  int getPaperSizeIDByOff(int nNum)
    {
    	return  (int)paperSize.get(nNum);
    }
    
    public List getColor()
    {
    	return color;
    }
    
    public List getDuplex()
    {
    	return duplex;
    }
    
    public List getPaperSize()
    {
    	return paperSize;
    }
    
    public List getMedia()
    {
    	return media;
    }
    
    public List getFeedMode()
    {
    	return feedMode;
    }
    
    public List getDensity()
    {
    	return density;
    }
    
    public List getPaperBorder()
    {
    	return paperBorder;
    }
    
    public List getDpi()
    {
    	return dpi;
    }
    
    public  boolean getBorderless()
    {
    	// True only when both the spec's sourceType and this printer's type are 0.
    	if( spec.sourceType == 0 && type == 0)
    		return true;
    	else
    		return false;
    }
    
    public  Integer getDefaultFeedMode()
    {
    	return 1;
    }
    
    public  boolean isLayoutEnable()
    {
    	if(type == 2)
    		return true;
    	else
    		return false;
    }
    
    public int getDefaultLayout()
    {
    	return 0;
    }
    
    public int getDefaultColor()
    {
    	// The first supported color mode is the default, so an empty color list throws
    	// IndexOutOfBoundsException here.
    	return (int) color.get(0);
    }
    
    public int getDefaultMedia()
    {
    	return defaultMedia;
    }
    
    public int getDefaultPaperSize()
    {
    	return defaultPaperSize;
    }
    
    public int getDefaultCopies()
    {
    	return 1;
    }
    
    public int getDefaultDpi()
    {
    	// Depends only on the owning spec's sourceType: 0 for source 0, and 1 for any other
    	// source.
    	if (spec.sourceType == 0)
    	{
    		return 0;
    	}
    	else
    	{
    		return 1;
    	}
    }
    
    public int getDefaultDensity()
    {
    	return 5;
    }
    
    public int getDefault()
    {
    	return 0;
    }
    
    public int getSource() {
    	return spec.sourceType;
	}

    /* Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
    	// The cast to T is erased, so the original throwable propagates as it is. The
    	// RuntimeException return type only lets callers write throw sneakyThrow(e) as a statement
    	// that ends the method.
    	throw (T) thrown;
    }
    
	final BrotherPrinterSpec spec;
}
