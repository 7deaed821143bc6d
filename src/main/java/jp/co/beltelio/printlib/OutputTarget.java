/*
 * Describes a print output target: a spool file that is created, opened, closed and deleted, a
 * step that transfers the job, a progress share, and a check of which file formats are accepted.
 * It also holds a static table of which output sizes each page description language accepts.
 */
package jp.co.beltelio.printlib;

import java.io.FileOutputStream;


public abstract class OutputTarget implements PrintController$PrinterManager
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
	public static boolean checkMediaType(PDLType pdl, PrintSettings$OutputSize size)
	{
		// For example, PCL with SAME_AS_PAPER_SIZE fails the first test, HBPL_ALLA and HBPL_JBIG
		// reject A3, B4 and TABLOID, and BPDL accepts only A4, LETTER and LEGAL.
		if(pdl!= OutputTarget.PDLType.DIRECT && size == PrintSettings$OutputSize.SAME_AS_PAPER_SIZE)
			return false;
		if(pdl == OutputTarget.PDLType.HBPL_JBIG || pdl == OutputTarget.PDLType.HBPL_ALLA){
			if((size == PrintSettings$OutputSize.A3 || size == PrintSettings$OutputSize.B4 || size == PrintSettings$OutputSize.TABLOID))
				return false;
		}
		if(pdl == OutputTarget.PDLType.BPDL){
			if(!(size == PrintSettings$OutputSize.A4 || size == PrintSettings$OutputSize.LETTER || size == PrintSettings$OutputSize.LEGAL || size == PrintSettings$OutputSize.SAME_AS_PAPER_SIZE))
				return false;
		}
		return true;
	}

}
