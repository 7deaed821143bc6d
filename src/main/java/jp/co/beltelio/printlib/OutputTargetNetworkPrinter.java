/*
 * Drives a printer reached over the network: the job is spooled to a local temporary file, then
 * handed with the socket address and queue name to PrintContext.sendToPrinter. Model name, direct
 * PDF/XDW support, color, duplex, finisher and media sizes are read through SnmpManager using the
 * IP address and community name, and each is cached in a field after its first answer. The spool
 * steps expect createSpoolFile, openSpoolFile, closeSpoolFile and deleteSpoolFile in that order.
 */
package jp.co.beltelio.printlib;

import jp.co.beltelio.prt.PrintUtil.Printing.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Set;

public class OutputTargetNetworkPrinter extends OutputTarget{
	
	public OutputTargetNetworkPrinter(String ip, int port, String queue )
	{
		mIpAddress = ip;
		mPort = port;
		mQueue = queue;
		// A failed host lookup leaves mSocketAddress null without throwing;
		// checkConnectionWithErrorString and resolvePrinter try the lookup again later.
		mSocketAddress = resolveAddress();
		mSnmpManager = new SnmpManager();
    }

    public OutputTargetNetworkPrinter(InetSocketAddress address, String queue)
    {
    	mSocketAddress = address;
        // The address must already be resolved, because getAddress() is dereferenced to fill
        // mIpAddress for the SNMP queries.
        mIpAddress = address.getAddress().getHostAddress();
        mPort = address.getPort();
        mQueue = queue;
        mSnmpManager = new SnmpManager();
    }
	
    
    public void cancelPrinterInfoAcquisition()
    {
    	// Sets the cancel state that getPrintCapability and the hrDevice status getters check
    	// between SNMP queries.
    	mSnmpManager.cancel();
    }
    
    /* (non-Javadoc)
     * @see jp.co.beltelio.printlib.PrintController$PrinterManager#checkConnectionWithErrorString()
     */
    public String checkConnectionWithErrorString() {
    	try {
	    	// A disabled check returns null without any lookup; otherwise any exception, such as a
	    	// failed name lookup, is returned as its toString text instead of being thrown.
	    	if(mIsDisabledCheckConnection){
				return null;
	    	}
			if(mSocketAddress == null){
				InetAddress ip = InetAddress.getByName(mIpAddress);
				mSocketAddress = new InetSocketAddress(ip, mPort);
			}
    		return Util.connectError(mSocketAddress);
		} catch (Exception e) {
			return e.toString();
		}
	}

    void closeSpoolFile() {
    	if (mFos != null) {

    		try {
    			mFos.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    }


    boolean createSpoolFile() {
    	// An existing file at the temp path is deleted and recreated so the spool starts empty;
    	// false is returned only when createNewFile throws.
    	mSpoolFile = Util.createTempFile(SPOOL_FILE_PREFIX, null, null);
    	if (mSpoolFile.exists()) {
            mSpoolFile.delete();
        }
        try {
        	mSpoolFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    void deleteSpoolFile() {
    	// With setRemainSpoolFileFlag(true) the file stays on disk and is still reachable through
    	// getSpoolFile.
    	if (mSpoolFile != null && !mShouldRemainSpoolFile) {
            mSpoolFile.delete();
    	}
    }

    public boolean disableCheckConnection(boolean flag){
    	mIsDisabledCheckConnection = flag;
    	return true;
    }
    float geTransferProgressRatio() {
    	return 0.5f;
    }

    public String getCommunityName(){
    	return mCommunityName;
    }
    
    public int getCounter(){
    	return mSnmpManager.getCounter(mIpAddress, mCommunityName);
    }
    
    public int getHrDeviceStatus(){
    	// The printer index is looked up once and cached, and -1 means not found yet, so a failed
    	// lookup is retried on the next call. The result is -1 when no index is known or the SNMP
    	// manager was cancelled.
    	if(mHrDevicePrinterIndex == -1)
    		mHrDevicePrinterIndex = mSnmpManager.getHrDevicePrinterIndex(mIpAddress, mCommunityName);
    	if( (mHrDevicePrinterIndex != -1) && !mSnmpManager.isCancelled())
    		return mSnmpManager.getHrDeviceStatus(mIpAddress, mCommunityName, mHrDevicePrinterIndex);
    	return -1;
    }
    
    public boolean[] getHrPrinterDetectedErrorStatus(){
      return mSnmpManager.getHrPrinterDetectedErrorStatus(mIpAddress, mCommunityName);
   }
    
    public int getHrPrinterStatus(){
    	// Shares the cached index with getHrDeviceStatus, so whichever of the two runs first pays
    	// for the lookup.
    	if(mHrDevicePrinterIndex == -1)
    		mHrDevicePrinterIndex = mSnmpManager.getHrDevicePrinterIndex(mIpAddress, mCommunityName);
    	if( (mHrDevicePrinterIndex != -1) && !mSnmpManager.isCancelled())
    		return mSnmpManager.getHrPrinterStatus(mIpAddress, mCommunityName, mHrDevicePrinterIndex);
    	return -1;
    }

    public String getIpAddress(){
    	return mIpAddress;
    }

    public int getLPRPort(){
        return mSnmpManager.getLprPort(mIpAddress, mCommunityName);
    }

    public String getModelName(){
    	// Cached after the first non-null answer; setModelName can preset it so that no SNMP query
    	// is made.
    	if(mModelName == null)
    		mModelName = mSnmpManager.getModelName(mIpAddress,mCommunityName);
    	return mModelName;
    }

    public OutputTarget.PDLType getPDLTypeForImage(){
    	 // Inverse of the mapping in OutputTargetLocalFile.resolvePrinter: HBPL_AIO gives
    	 // HBPL_JBIG, HBPL_SFP gives HBPL_ALLA, and any language other than BPDL falls back to
    	 // PCL.
    	 ePrintLanguageType language = PrinterModels.detectLanguage(
    			 getModelName());
    	 switch (language) {
         case HBPL_AIO:
        	 return OutputTarget.PDLType.HBPL_JBIG;
         case HBPL_SFP:
        	 return OutputTarget.PDLType.HBPL_ALLA;
         case BPDL:
        	 return OutputTarget.PDLType.BPDL;
         case PCL:
         default:
        	 return OutputTarget.PDLType.PCL;
    	 }
   }

    public int getPort(){
    	return mPort;
    }

    public PrintCapability getPrintCapability(){
    	// Each answer is cached in its field, so after a cancellation a later call resumes from
    	// the first field that is still null. The cancel check follows every query except the one
    	// for media sizes.
    	mPdfDirectCap = getPdfDirectCapability();
    	if(mSnmpManager.isCancelled())
    		return null;
    	
    	mXdwDirectCap = getXdwDirectCapability();
    	if(mSnmpManager.isCancelled())
    		return null;

    	mColorCap = getColorCapability();
    	if(mSnmpManager.isCancelled())
    		return null;

    	mDuplexCap = getDuplexCapability();
    	if(mSnmpManager.isCancelled())
    		return null;

    	mFinisherCap = getFinisherCapability();
    	if(mSnmpManager.isCancelled())
    		return null;

    	mMaxMediaSizes = getMaxMediaSize();

    	// A printer that answered nothing useful yields null rather than a capability object:
    	// UNKNOWN for all three supports with empty duplex, finisher and size collections.
    	if((mPdfDirectCap == PrintCapability.Support.UNKNOWN) && 
    			(mXdwDirectCap == PrintCapability.Support.UNKNOWN) &&
    			(mColorCap == PrintCapability.Support.UNKNOWN) && 
    			mDuplexCap.isEmpty() && 
    			mFinisherCap.isEmpty() && 
    			mMaxMediaSizes.isEmpty())
    		return null;
    		
    	return new PrintCapability( mColorCap, mPdfDirectCap,  mXdwDirectCap, mDuplexCap,  mFinisherCap, mMaxMediaSizes );
    }

    public String getQueue(){
    	return mQueue;
    }
    
    public File getSpoolFile() {
    	return mSpoolFile;
    }
    
    public String getSysOid(){
    	if(mSysOid == null)
    		mSysOid = mSnmpManager.getSysOid(mIpAddress,mCommunityName);
    	return mSysOid;
    }

  
    public List getTonerList(){
    	// Not cached: each call queries the printer again, as getCounter, getLPRPort and
    	// getHrPrinterDetectedErrorStatus also do.
    	return mSnmpManager.getTonerList(mIpAddress, mCommunityName);
    }
    

	boolean isSupportFormat(String extension) {
		
		// PDF and XDW are refused outright for models whose detected language is HBPL_AIO,
		// HBPL_SFP or BPDL, before any direct-print capability is read.
		if( Util.isPdfExtension(extension) || Util.isXdwExtension(extension)){
			 ePrintLanguageType lang =PrinterModels.detectLanguage(getModelName());
			 if (lang == ePrintLanguageType.HBPL_AIO || lang == ePrintLanguageType.HBPL_SFP || lang == ePrintLanguageType.BPDL)
				 return false;
		}
		if( Util.isPdfExtension(extension)) {
			
			// Only a definite UNSUPPORTED refuses; for example, a PCL model whose PDF support is
			// UNKNOWN still returns true.
			if( getPdfDirectCapability() ==  PrintCapability.Support.SUPPORTED || getPdfDirectCapability() ==  PrintCapability.Support.UNKNOWN)
				return true;
			else
				return false;
		}
		if( Util.isXdwExtension(extension)){
			if( getXdwDirectCapability() == PrintCapability.Support.SUPPORTED || getXdwDirectCapability() == PrintCapability.Support.UNKNOWN)
				return true;
			else
				return false;
		}
		// Image and raw files are accepted for every model.
		if( Util.isImageExtension(extension) || Util.isRawExtension(extension))
			return true;
		
		return false;
	}
	
	FileOutputStream openSpoolFile() {
		// Requires createSpoolFile first. Opening truncates the file and keeps the stream in mFos
		// so that closeSpoolFile can close it, and a failed open returns null.
		if (mSpoolFile != null && mSpoolFile.exists()) {
    		try {
				mFos = new FileOutputStream(mSpoolFile);
			} catch (IOException e) {
				e.printStackTrace();
				mFos = null;
			}
    		return mFos;
    	} else {
    		return null;
    	}
	}


    public InetSocketAddress resolveAddress() {
        try {
            if (mSocketAddress == null) {
            	InetAddress ip = InetAddress.getByName(mIpAddress);
            	mSocketAddress = new InetSocketAddress(ip, mPort);
            }
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return mSocketAddress;
    }
    
    public PrintController$PrinterInfo resolvePrinter() {
        PrintController$PrinterInfo printer = new PrintController$PrinterInfo();

        // Null is returned when the host name cannot be resolved; otherwise the model language and
        // direct capabilities are filled in, which may trigger SNMP queries.
        if(mSocketAddress == null){
	        mSocketAddress = resolveAddress();
	    	if(mSocketAddress == null)
	    		return null;
        }
        printer.address = mSocketAddress;
        printer.printerLanguageType = PrinterModels.detectLanguage(getModelName());
        printer.pdfDirectCap = getPdfDirectCapability();
        printer.xdwDirectCap = getXdwDirectCapability();
        return printer;
    }
    
    public boolean setModelName(String name){
    	// A null argument is refused and leaves the cached value unchanged, and the two capability
    	// setters below behave the same way.
    	if(name == null)
    		return false;
    	mModelName = name;
    	return true;
    }
    
    public boolean setPdfDirectSupport(PrintCapability.Support support){
    	if(support == null)
    		return false;
    	mPdfDirectCap = support;
    	return true;
    }

    public void setRemainSpoolFileFlag(boolean enable) {
    	mShouldRemainSpoolFile = enable;
    }
    
    public void setSnmpCommunityName(String community){
    	mCommunityName = community;
    }
    
    public boolean setXdwDirectSupport(PrintCapability.Support support){
    	if(support == null)
    		return false;
    	mXdwDirectCap = support;
    	return true;
    }
    
    public boolean shouldRemainSpoolFile() {
    	return mShouldRemainSpoolFile;
    }
    
    void transferJobData(PrintContext context) {
    	// Passes the spool file as is, together with the socket address, which is still null if
    	// resolution never succeeded.
    	context.sendToPrinter(mSocketAddress, mQueue, mSpoolFile);
    }
    
    
    private PrintCapability.Support getColorCapability() {
    	if(mColorCap == null)
    		mColorCap = mSnmpManager.getColorCapability(mIpAddress, mCommunityName);
    	return mColorCap;
    }
    
    private Set getDuplexCapability(){
    	if(mDuplexCap == null)
    		mDuplexCap = mSnmpManager.getDuplexCapability(mIpAddress, mCommunityName);
    	return mDuplexCap;
    }
    
    private Set getFinisherCapability(){
    	if(mFinisherCap == null)
    		mFinisherCap = mSnmpManager.getFinisherCapability(mIpAddress, mCommunityName);
    	return mFinisherCap;
    }
    
    private List getMaxMediaSize(){
    	if(mMaxMediaSizes == null)
    		mMaxMediaSizes = mSnmpManager.getMaxMediaSizes(mIpAddress, mCommunityName);
    	return mMaxMediaSizes;
    }
    
    private PrintCapability.Support getPdfDirectCapability(){
    	if(mPdfDirectCap == null)
    		mPdfDirectCap = mSnmpManager.getPdfDirectCapability(mIpAddress, mCommunityName);
    	return mPdfDirectCap;
    }

    private PrintCapability.Support getXdwDirectCapability(){
    	if(mXdwDirectCap == null)
    		mXdwDirectCap = mSnmpManager.getXdwDirectCapability(mIpAddress, mCommunityName);
    	return mXdwDirectCap;
    }

    private SnmpManager mSnmpManager;
    

    /** プリンタのIPアドレス */
    private String mIpAddress;

    /** ローカルに作成する印刷データファイルのprefix */
    private static final String SPOOL_FILE_PREFIX = "PrintSpool";

    /** プリンタのSNMPコミュニティ名  */
    private String mCommunityName = "public";
    
    /**
     * Defaults to false, so spool files are removed unless a caller opts in.
     */
    private boolean mShouldRemainSpoolFile = false;
    
    /** ポート番号 */
    private int mPort;
    /** キュー名 */
    private String mQueue;
    /** ローカルに作成する印刷データファイル */
    private File mSpoolFile = null;

    /** FileOutputStream */
    private FileOutputStream mFos = null;

    /** モデル名 */
    private String mModelName = null;

    /** SysOID */
    private String mSysOid = null;

    /** Socket address */
    private InetSocketAddress mSocketAddress = null;

    /** PDFダイレクト対応可否 */
    private PrintCapability.Support mPdfDirectCap = null;
    /** XDWダイレクト対応可否 */
    private PrintCapability.Support mXdwDirectCap = null;   

    /** カラー対応可否 */
    private PrintCapability.Support mColorCap = null;   
    /** 両面対応可否 */
    private Set mDuplexCap = null;   
    /** フィニッシャ対応可否 */
    private Set mFinisherCap = null;   


    /**
     * Cached media size list from SNMP; null means not queried yet, like the other capability
     * fields.
     */
    private List mMaxMediaSizes = null;   


    private  int mHrDevicePrinterIndex = -1;

    /**
     * Set by disableCheckConnection; when true, checkConnectionWithErrorString reports null
     * without touching the network.
     */
    private boolean mIsDisabledCheckConnection = false;
}
