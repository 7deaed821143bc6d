/*
 * Builds every capability list of a WSD scanner from its scanner-elements and metadata responses:
 * image modes, file formats, color modes, input devices, plexes, resolutions, scan sizes, scan
 * directions and size/direction settables. Each list is assembled locally and then handed to a
 * superclass setter, all inside the constructor. The color entries collected once are reused by
 * the JFIF and EXIF checks and by all three color-mode checks, while the device's format values
 * are queried again for each rule. Which file formats are offered depends on whether
 * CWSDPlugin.withImageProcessing() is on.
 */
package moral;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A class to describe scanner capability.
 */
class CWSDScanCapability extends CScanToOneselfCapability
{
	/**
	 * All work happens here; scannerElements is dereferenced unconditionally, so it must not be
	 * null.
	 */
	CWSDScanCapability(
			final CWSDMetaDataResponse metaData,
			final CWSDScannerElementsResponse scannerElements)
	{
		super();

        final List imageModes = new ArrayList();
        final List originalImageModes = scannerElements.contentTypes();
        for (final Iterator iter = originalImageModes.iterator(); iter.hasNext();)
        {
        	// The cast requires contentTypes() to hold Strings; any other element type throws
        	// ClassCastException.
        	final String type = (String)iter.next();
        	// Skips "DeviceDefault" and invalid string.
        	if (type == null || !CImageMode.isValid(type) || type.equals("DeviceDefault"))
        	{
        		// Skipping DeviceDefault here and appending it after the loop keeps it exactly
        		// once and last, whether the device listed it first, in the middle or not at all.
        		continue;
        	}
        	imageModes.add(type);
        }
        // "DeviceDefault" is always added last.
        imageModes.add("DeviceDefault");
        // An empty or fully invalid content-type list still yields the single mode DeviceDefault.
        setImageModes(imageModes);

		// Creates a list of ColorModes.
		final List colorModes = new ArrayList();

        // Creates a list of Intersection among PlatenColor, ADFFrontColor, and ADFBackColor.
        final List colorsList = new ArrayList();
        colorsList.add(scannerElements.platenColorEntries());
        colorsList.add(scannerElements.adfFrontColorEntries());
        colorsList.add(scannerElements.adfBackColorEntries());
        // colorEntries feeds the JFIF and EXIF rules and the three color-mode rules below.
        final List colorEntries = interSection(colorsList);

		final List fileFormats = new ArrayList();

		// ImageProcessing.
		if (CWSDPlugin.withImageProcessing())
		{
	        // With image processing, any one listed device format unlocks TIFF/Single, TIFF/Multi
	        // and PDF together; a device reporting only png gets all three.
	        if (scannerElements.formatValues().contains("tiff-single-uncompressed")
	        	|| scannerElements.formatValues().contains("tiff-single-g4")
	        	|| scannerElements.formatValues().contains("tiff-single-g3mh")
	        	|| scannerElements.formatValues().contains("tiff-single-jpeg-tn2")
	        	|| scannerElements.formatValues().contains("tiff-multi-uncompressed")
	        	|| scannerElements.formatValues().contains("tiff-multi-g4")
	        	|| scannerElements.formatValues().contains("tiff-multi-g3mh")
	        	|| scannerElements.formatValues().contains("tiff-multi-jpeg-tn2")
	        	|| scannerElements.formatValues().contains("jfif")
	        	|| scannerElements.formatValues().contains("png")
	        	|| scannerElements.formatValues().contains("exif"))
	        {
	            fileFormats.add("TIFF/Single");
	            fileFormats.add("TIFF/Multi");
	            fileFormats.add("PDF");
	        }
	        // G4 and G3MH are left out of this list, so a device offering only those formats gets
	        // no JFIF even with RGB24.
	        if ((scannerElements.formatValues().contains("tiff-single-uncompressed")
	        	|| scannerElements.formatValues().contains("tiff-single-jpeg-tn2")
	        	|| scannerElements.formatValues().contains("tiff-multi-uncompressed")
	        	|| scannerElements.formatValues().contains("tiff-multi-jpeg-tn2")
	        	|| scannerElements.formatValues().contains("jfif")
	        	|| scannerElements.formatValues().contains("png")
	        	|| scannerElements.formatValues().contains("exif"))
	        	&& (colorEntries.contains("RGB24") || colorEntries.contains("Grayscale8")))
	        {
				fileFormats.add("JFIF");
			}
	        if (scannerElements.formatValues().contains("exif")
        		&& (colorEntries.contains("RGB24") || colorEntries.contains("Grayscale8")))
	        {
	        	fileFormats.add("EXIF");
			}
			// pdf-a maps straight to PDF/A in both branches.
			if (scannerElements.formatValues().contains("pdf-a"))
		    {
				fileFormats.add("PDF/A");
			}
		}
		else
		{
	        // Without image processing, each TIFF output needs a device TIFF format of the same
	        // page mode, and this branch adds no PDF entry, so PDF can appear here only through
	        // the destination formats appended below.
	        if (scannerElements.formatValues().contains("tiff-single-uncompressed")
	        	|| scannerElements.formatValues().contains("tiff-single-g4")
	        	|| scannerElements.formatValues().contains("tiff-single-g3mh")
	        	|| scannerElements.formatValues().contains("tiff-single-jpeg-tn2"))
	        {
				fileFormats.add("TIFF/Single");
	        }
	        if (scannerElements.formatValues().contains("tiff-multi-uncompressed")
	        	|| scannerElements.formatValues().contains("tiff-multi-g4")
	        	|| scannerElements.formatValues().contains("tiff-multi-g3mh")
	        	|| scannerElements.formatValues().contains("tiff-multi-jpeg-tn2"))
	        {
				fileFormats.add("TIFF/Multi");
	        }
	        // Here jfif itself is required, unlike the processing branch, where png or a TIFF
	        // format also qualifies.
	        if (scannerElements.formatValues().contains("jfif")
	        	&& (colorEntries.contains("RGB24") || colorEntries.contains("Grayscale8")))
			{
				fileFormats.add("JFIF");
			}
	        if (scannerElements.formatValues().contains("exif")
	        	&& (colorEntries.contains("RGB24") || colorEntries.contains("Grayscale8")))
			{
	        	fileFormats.add("EXIF");
			}
	        if (scannerElements.formatValues().contains("pdf-a"))
	        {
	        	fileFormats.add("PDF/A");
	        }
		}

		// Destination formats are appended after the fixed ones without removing duplicates, so
		// the same name can appear twice.
		fileFormats.addAll(CWSDFileFormatForDestination.getFileFormats(metaData, scannerElements));
		setFileFormats(fileFormats);

        // Full color needs RGB24 and a format that can carry 24 bit color.
        if (colorEntries.contains("RGB24")
    		&& (scannerElements.formatValues().contains("tiff-single-uncompressed")
    			|| scannerElements.formatValues().contains("tiff-single-jpeg-tn2")
    			|| scannerElements.formatValues().contains("tiff-multi-uncompressed")
    			|| scannerElements.formatValues().contains("tiff-multi-jpeg-tn2")
    			|| scannerElements.formatValues().contains("jfif")
    			|| scannerElements.formatValues().contains("png")
    			|| scannerElements.formatValues().contains("exif")
    			|| scannerElements.formatValues().contains("pdf-a")))
        {
        	colorModes.add("FullColor");
        }

		// Grayscale accepts the same device formats as FullColor, but needs Grayscale8 instead of
		// RGB24.
		if (colorEntries.contains("Grayscale8")
			&& (scannerElements.formatValues().contains("tiff-single-uncompressed")
				|| scannerElements.formatValues().contains("tiff-single-jpeg-tn2")
				|| scannerElements.formatValues().contains("tiff-multi-uncompressed")
				|| scannerElements.formatValues().contains("tiff-multi-jpeg-tn2")
				|| scannerElements.formatValues().contains("jfif")
				|| scannerElements.formatValues().contains("png")
				|| scannerElements.formatValues().contains("exif")
				|| scannerElements.formatValues().contains("pdf-a")))
		{
        	colorModes.add("Grayscale");
        }

		// Black and white needs BlackAndWhite1 and a format that can carry 1 bit color.
        if (colorEntries.contains("BlackAndWhite1")
			&& (scannerElements.formatValues().contains("tiff-single-uncompressed")
				|| scannerElements.formatValues().contains("tiff-single-g4")
				|| scannerElements.formatValues().contains("tiff-single-g3mh")
				|| scannerElements.formatValues().contains("tiff-multi-uncompressed")
				|| scannerElements.formatValues().contains("tiff-multi-g4")
				|| scannerElements.formatValues().contains("tiff-multi-g3mh") ||
				scannerElements.formatValues().contains("pdf-a") ||
				scannerElements.formatValues().contains("png")))
        {
        	// BlackAndWhite accepts the G4 and G3MH formats but not jfif or exif.
        	colorModes.add("BlackAndWhite");
        }

		// The resulting order is FullColor, Grayscale, BlackAndWhite, with any of them absent when
		// its rule fails.
		setColorModes(colorModes);

        final List inputDevices = new ArrayList();
        final List plexes = new ArrayList();
        // Simplex is offered even when neither a platen nor an ADF tag exists, while inputDevices
        // may then stay empty.
        plexes.add("Simplex");
        if (scannerElements.platenTagExists())
        {
            inputDevices.add("Platen");
        }
        if (scannerElements.adfTagExists())
        {
            inputDevices.add("ADF");
            // A duplex flag is only read when the ADF tag exists, so Duplex never appears without
            // ADF.
            if (scannerElements.adfSupportsDuplex())
            {
                plexes.add("Duplex");
            }
        }
		setInputDevices(inputDevices);
		setPlexes(plexes);

        final List resolutionsList = new ArrayList();
        resolutionsList.add(scannerElements.platenResolutionsWidths());
        resolutionsList.add(scannerElements.platenResolutionsHeights());
        resolutionsList.add(scannerElements.adfFrontResolutionsWidths());
        resolutionsList.add(scannerElements.adfFrontResolutionsHeights());
        resolutionsList.add(scannerElements.adfBackResolutionsWidths());
        resolutionsList.add(scannerElements.adfBackResolutionsHeights());
        // Width and height lists of the platen, ADF front and ADF back all go into one
        // intersection, so a resolution is kept only if every list reports it.
        final List resolutionIntegers = interSection(resolutionsList);
		final List resolutions = new ArrayList();
        for (final Iterator iter = resolutionIntegers.iterator(); iter.hasNext();)
        {
			// The cast requires Integer elements; values for which CResolution.resolutionString
			// returns null are dropped rather than stored.
			final String res = CResolution.resolutionString((Integer)iter.next());
        	if (res != null)
        	{
        		resolutions.add(res);
        	}
        }
		setResolutions(resolutions);

		// sizes and scanDirections support

        final int width = maximumInt(
        	new int[] {
        		scannerElements.platenMinimumSizeWidth(),
        		scannerElements.adfFrontMinimumSizeWidth(),
        		scannerElements.adfFrontMinimumSizeWidth()
        	});
        // width and height are built from the minimum sizes, xend and yend from the maximum sizes;
        // the same four values feed all three CMediumSizeAndDirections queries below, so sizes,
        // directions and settables agree with each other.
        final int height = maximumInt(
        	new int[] {
        		scannerElements.platenMinimumSizeHeight(),
        		scannerElements.adfFrontMinimumSizeHeight(),
        		scannerElements.adfFrontMinimumSizeHeight()
        	});
        final int xend = minimumInt(
        	new int[] {
        		scannerElements.platenMaximumSizeWidth(),
        		scannerElements.adfFrontMaximumSizeWidth(),
        		scannerElements.adfFrontMaximumSizeWidth()
        	});
        final int yend = minimumInt(
        	new int[] {
        		scannerElements.platenMaximumSizeHeight(),
        		scannerElements.adfFrontMaximumSizeHeight(),
        		scannerElements.adfFrontMaximumSizeHeight()
        	});
		// scanSizes
		final List sizes = new ArrayList();
		if (scannerElements.documentSizeAutoDetectSupported())
		{
			// Auto goes first in the size list and is registered with an empty direction, because
			// automatic detection fixes no orientation.
			sizes.add("Auto");
			// Sets CMediumSizeSettable for Auto scan.
			this.addScanSizeSettable("Auto", "");
		}
		// Fixed sizes follow Auto, or start the list when auto-detection is unsupported.
		sizes.addAll(CMediumSizeAndDirections.availableSizesFromMilliInch(width, height, xend, yend));
		setScanSizes(sizes);

		// scanDirections
		final List directions = new ArrayList(
			CMediumSizeAndDirections.availableDirectionsFromMilliInch(width, height, xend, yend));
		setScanDirections(directions);

		// scanSizeSettable
		final Iterator sizeIter = CMediumSizeAndDirections.availableSizeAndDirectionsFromMilliInch(width, height, xend, yend).iterator();
		// Each size/direction pair from the helper becomes a settable, added after the Auto entry
		// registered above.
		while (sizeIter.hasNext())
		{
			final CMediumSizeAndDirections info = (CMediumSizeAndDirections)sizeIter.next();
			// The cast requires the helper's list to hold CMediumSizeAndDirections objects.
			this.addScanSizeSettable(info.mediumSize(), info.mediumDirection());
		}
	}
}
