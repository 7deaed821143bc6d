package jp.co.beltelio.printlib;

import java.io.FileOutputStream;

import jp.co.beltelio.printlib.PrintSettings.OutputSize;

public abstract class OutputTarget implements PrintController.PrinterManager
{
	abstract boolean createSpoolFile();
	
	abstract FileOutputStream openSpoolFile();
	
	abstract void closeSpoolFile();
	
	abstract void deleteSpoolFile();
	
	abstract float geTransferProgressRatio();
	
	abstract void transferJobData(PrintContext pContext);
	
	abstract boolean isSupportFormat(String pExtension);
	
	public enum PDLType {
		DIRECT,
		PCL,
		HBPL_ALLA,
		HBPL_JBIG,
		BPDL;
	}
	
	// Checks whether the given output size can be used with the given PDL
	public static boolean checkMediaType(PDLType pdl, PrintSettings.OutputSize size)
	{
		// Any PDL other than DIRECT must be given an explicit output size. For example,
		// SAME_AS_PAPER_SIZE is refused for PCL.
		if(pdl!= OutputTarget.PDLType.DIRECT && size == OutputSize.SAME_AS_PAPER_SIZE)
			return false;
		// Both HBPL variants reject the large sizes A3, B4 and TABLOID. Every other size passes
		// through to the checks below.
		if(pdl == OutputTarget.PDLType.HBPL_JBIG || pdl == OutputTarget.PDLType.HBPL_ALLA){
			if((size == OutputSize.A3 || size == OutputSize.B4 || size == OutputSize.TABLOID))
				return false;
		}
		if(pdl == OutputTarget.PDLType.BPDL){
			// BPDL accepts only A4, LETTER and LEGAL. SAME_AS_PAPER_SIZE was already refused above
			// for any PDL other than DIRECT, so it cannot pass here either.
			if(!(size == OutputSize.A4 || size == OutputSize.LETTER || size == OutputSize.LEGAL || size == OutputSize.SAME_AS_PAPER_SIZE))
				return false;
		}
		return true;
	}

}
