/*
 * Maps each ColorMode ordinal to a case number, Color to 1 and Gray to 2, the reverse of the
 * ColorMode table in EnumSwitchMaps. A constant missing at run time raises NoSuchFieldError, which
 * is ignored, so its slot stays at 0.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

class ColorModeSwitchMap

    {
	    static final int[] colorModeSwitchMap;

	    static
	    {
	        colorModeSwitchMap = new int[ColorMode.values().length];
	        try
	        {
	      	  colorModeSwitchMap[ColorMode.Color.ordinal()] = 1;
	        }
	        catch (NoSuchFieldError ex)
	        {
	        }
	        try
	        {
	      	  colorModeSwitchMap[ColorMode.Gray.ordinal()] = 2;
	        }
	        catch (NoSuchFieldError ex)
	        {
	        }
	    }
    }
