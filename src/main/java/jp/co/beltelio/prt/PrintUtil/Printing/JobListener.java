/*
 * Receives start and finish notices, each carrying the PrintJob2 concerned.
 */
package jp.co.beltelio.prt.PrintUtil.Printing;

public interface JobListener
{

	void onJobStarted(PrintJob2 job);
	void onJobFinished(PrintJob2 job);
    
}
