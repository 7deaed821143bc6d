/*
 * Finds networked print and scan devices by broadcasting an SNMP get request and keeping one
 * DevSet per replying IP address in mDevs. It then probes each device with unicast gets for model,
 * MAC addresses, scanner, color, model type, emulation, PDL, paper sizes, rotation, multi-feed,
 * the three Phoenix values and automatic document scanning. run drives this loop while isRunning
 * is true; each probe opens its own DatagramSocket, retries a request up to nDeviceInfoGetMaxCnt
 * times, and either writes 0/1 flags or copied varbinds into the given DevSet or returns a boolean
 * that run stores. The probes share the inherited timeout and some reassign the inherited
 * destination field, so each sets what it needs before sending. Devices that mSpec accepts are
 * handed to every registered FinderCallback on the run thread, and because mDevs only grows here,
 * each pass re-probes and re-reports every device seen so far.
 */
package com.obvovan.mfc.brprint.finddevice;

import com.obvovan.mfc.brprint.BrLibApp;
import com.obvovan.mfc.brprint.Logger;
import com.obvovan.mfc.brprint.generic.BrotherPrinterSpec;
import com.obvovan.mfc.brprint.generic.PrinterModelType;
import com.obvovan.mfc.brprint.lib.FinderCallback;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs as a Runnable: run repeats a broadcast-and-probe pass until isRunning is cleared, and the
 * public check methods can also be called on their own with a DevSet or IP.
 */
public class DiscoverDeviceModified extends AbstractCommunication implements MyOID, Runnable  
{
    /**
     * Log tag used by the Logger.d and Logger.w calls; the Phoenix probes log under a different
     * tag.
     */
    static final String TAG = "DiscoverDeviceModified";

	/**
	 * Exclusive upper bound for the table walks, so they request indices 1 to 45, or 0 to 45 in
	 * checkDeviceIsRotate.
	 */
	private static final int CHECK_TIME = 46;
    /**
     * The integer a PDL table row must hold for checkDeviceHasPDL to return true.
     */
    private static final int PDL_VALUE  = 17;
    /**
     * Passed to setTimeout before every exchange; the probes depend on it being reset because they
     * share the inherited setting.
     */
    private static final int TIMEOUT = 200;
    /**
     * Octet value that checkPDLDeviceHasEmulation looks for in any row of its table.
     */
    private static final String XL2HB = "XL2HB";
	
	protected static final int mTimeputforDiscoverNode = 1000;
    /**
     * Number of receive calls after each broadcast, which caps how many replies one pass can
     * collect at 16.
     */
    protected static final int mLoopCntforGetSocket = 16;
    /**
     * Maximum send/receive attempts for one request; a reply or a positive getWhatErr ends the
     * attempts sooner.
     */
    protected static final int nDeviceInfoGetMaxCnt = 10;
	
	/**
	 * Devices found so far, at most one per IP string; entries are added by run and never removed
	 * in this class.
	 */
	private DevSets mDevs = new DevSets();
	/**
	 * Loop flag for run; it starts false, so run returns at once unless setIsRunning(true) is
	 * called first.
	 */
	private boolean  isRunning	= false;

    /**
     * Shared spec used at the end of each device probe to decide whether the device is reported to
     * callbacks.
     */
    BrotherPrinterSpec mSpec = BrotherPrinterSpec.getInstance();
    /**
     * Raw list of FinderCallback listeners; run casts it to List<FinderCallback> when notifying.
     */
    private List mCallbacks = new ArrayList<>();
	
	/**
	 * Turns one paper-size name read from the PDL table into the four per-size flags on devSet: a
	 * match writes 1 to that size's OID, and a non-match writes 0 only when the matching getter
	 * (getIsPDLA3, getIsPDLLedger, getIsPDLB4, getIsPDLLegal) reports false. checkPDLDeviceIsA3
	 * calls it once per table row, so for rows "iso_a3_297x420mm" then "na_legal_8.5x14in" the
	 * second call writes legal 1 and leaves the A3 flag alone if its getter then reports true.
	 */
	void setPDLPaperSize(DevSet devSet, String paperSizeName) 
	{
		// Only one name can equal each literal, so at most one of the four blocks writes 1 per
		// call; the other three may each write 0.
		AsnInteger snmpValue = null;
		if ("iso_a3_297x420mm".equals(paperSizeName)) 
		{
			snmpValue = new AsnInteger(1);
			devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2", snmpValue);
		} 
		else if (!devSet.getIsPDLA3()) 
		{
			snmpValue = new AsnInteger(0);
			devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2", snmpValue);
		}

		// The ledger, B4 and legal flags sit under suffixes .6, .7 and .4 of the same base OID the
		// A3 flag uses.
		if ("na_ledger_11x17in".equals(paperSizeName)) 
		{
			snmpValue = new AsnInteger(1);
			devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.6", snmpValue);
		} 
		else if (!devSet.getIsPDLLedger()) 
		{
			snmpValue = new AsnInteger(0);
			devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.6", snmpValue);
		}

		if ("jis_b4_257x364mm".equals(paperSizeName)) 
		{
			snmpValue = new AsnInteger(1);
			devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.7", snmpValue);
		} 
		else if (!devSet.getIsPDLB4()) 
		{
			snmpValue = new AsnInteger(0);
			devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.7", snmpValue);
		}

		if ("na_legal_8.5x14in".equals(paperSizeName)) 
		{
			snmpValue = new AsnInteger(1);
			devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.4", snmpValue);
		} 
		else if (!devSet.getIsPDLLegal()) 
		{
			snmpValue = new AsnInteger(0);
			devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.4", snmpValue);
		}
	}

    /**
     * Unboxes the Boolean, so passing null throws NullPointerException. run checks the flag only
     * at the top of each pass, so clearing it lets the current pass, with all its probes, finish
     * first.
     */
    public void setIsRunning(Boolean isRunning) 
    {
		this.isRunning = isRunning;
	}


    /**
     * ArrayList allows duplicates, so adding the same callback twice makes it receive every device
     * twice.
     */
    public void addCallback(FinderCallback callback) 
    {
        mCallbacks.add(callback);
    }

    /**
     * List.remove(Object) removes only the first equal entry, so a callback added twice must be
     * removed twice.
     */
    public void removeCallback(FinderCallback callback)
    {
        mCallbacks.remove(callback);
    }

	
	/**
	 * Each pass broadcasts one request, collects up to 16 replies into mDevs, then probes every
	 * known device in a fixed order and notifies callbacks for those that pass the spec check. A
	 * new socket is opened per pass and closed at its end.
	 */
	@Override
	public void run() 
	{
		// Declared outside the try so the finally block can reach the socket of the current pass.
		DatagramSocket s = null;

		while (this.isRunning) 
		{
			try 
			{
				// The request asks for four OIDs, but decodeToDevSetForDiscovery keeps none of the
				// returned values, only the responder's IP, so the reply itself only serves as a
				// presence signal.
				DevSet t = new DevSet();
				t.addVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0");
				t.addVarbind("1.3.6.1.2.1.1.2.0");
				t.addVarbind("1.3.6.1.4.1.11.2.3.9.1.1.3.0");
				t.addVarbind("1.3.6.1.2.1.2.2.1.6.1");
				// Encoded once and sent three times; all details are fetched later per device.
				byte[] req = encReqPacket(t.getVarbinds());
				s = new DatagramSocket();

				// Broadcast must be enabled on the socket before sending to the broadcast address
				// from the Wi-Fi control.
				s.setBroadcast(true);
				// Writes the inherited destination field; the later check methods overwrite it
				// with a single device IP, so it is set again at the start of every pass.
				destination = BrLibApp.getWifiControl().getBroadcastAdress().getHostAddress();

				setTimeout(TIMEOUT);

				// A device that answers every copy produces up to three replies, which the IP
				// comparison below folds into one entry.
				send(s, destination, req);
				send(s, destination, req);
				send(s, destination, req);

				// Replies beyond the 16th are not read in this pass; with six devices each
				// answering all three copies there are 18 replies, so a device may only appear in
				// a later pass.
				for (int cnt = 0; cnt < mLoopCntforGetSocket; cnt++) 
				{
					varbind[] v = receive(s);

					if (v != null) 
					{
						DevSet targetDev = decodeToDevSetForDiscovery(v);
						// decodeToDevSetForDiscovery returns either null or a DevSet holding only
						// this IP varbind, so this test keeps every reply whose first value is not
						// AsnNull.
						if (targetDev != null && targetDev.getVarbind("1.3.6.1.4.1.1240.2.3.4.5.2.3.0") != null) 
						{
							boolean isTmp = false;
							// Linear search by IP string equality; a device is added only the
							// first time its IP is seen.
							for (int i=0; i<mDevs.vDev.size(); i++) 
							{
								DevSet dev = mDevs.vDev.get(i);
								if (dev.getIp().equals(targetDev.getIp())) 
								{
									isTmp = true;
									break;
								}
							}
							if (!isTmp) 
							{
								mDevs.addElement(targetDev);
							}
						}
					}
				}

                // Walks all of mDevs, including devices from earlier passes, so each one is
                // queried and reported again on every pass.
                for (int i = 0; i < mDevs.vDev.size(); i++) 
                {
                    DevSet devSet = mDevs.vDev.get(i);

                    // Order matters: the model name and printer model type are written here before
                    // getModel and getPrinterModelType are read below.
                    checkDeviceModelName(devSet);
                    checkLANMacAddress(devSet);
                    checkWLANMacAddress(devSet);
                    checkWIDIMacAddress(devSet);
                    checkIfHasDeviceScanner(devSet);
                    checkPrinterModelType(devSet);

                    // checkPrinterModelType writes -1 when the device does not reply and 4 when
                    // the reply lacks the OID, so this getter reads whichever value was stored.
                    PrinterModelType printerModelType = devSet.getPrinterModelType();
                    // Devices whose model type is scan-only skip the color query and keep whatever
                    // color values the DevSet already holds.
                    if (!printerModelType.supportScanOnly()) 
                    {
                        checkDeviceIsColor(devSet);
                    }
                    
                    String ip = devSet.getIp();
                    // Walks the device's interpreter table; true when any row holds the value
                    // hasEmulation looks for.
                    boolean hasEmuFlg = hasEmulation(ip);

                    // equals compares content, so wrapping the literal in new String changes
                    // nothing; this one model name always gets the emulation flag 0 whatever the
                    // table says.
                    if (devSet.getModel().equals(new String("Brother MFC-8520DN")))
                    {
                        hasEmuFlg = false;
                    }


                    // Each result flag is first added to devSet and then given 1 or 0, which is
                    // the pattern used for every flag in this loop.
                    devSet.addVarbind("1.3.6.1.2.1.43.15.1.1.2.1");
                    devSet.setVarbind("1.3.6.1.2.1.43.15.1.1.2.1", hasEmuFlg ? new AsnInteger(1) : new AsnInteger(0));
                    
                    //check pdl value
                    boolean pdlEnabled = checkDeviceHasPDL(ip);
                    // All seven OIDs are added before branching, so both branches and the rotate
                    // write below set values on slots that already exist.
                    devSet.addVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.70.1.1.2");
                    devSet.addVarbind("1.3.6.1.2.1.43.15.1.1.5.1");
                    devSet.addVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2");
                    devSet.addVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.7");
                    devSet.addVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.6");
                    devSet.addVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.4");
                    devSet.addVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.2.1");
                    // With PDL, the paper-size flags come from the device's table via
                    // checkPDLDeviceIsA3, and the PDL emulation flag is 1 only for laser model
                    // types.
                    if (pdlEnabled) 
                    {
                        devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.70.1.1.2", new AsnInteger(1));
                        checkPDLDeviceIsA3(devSet);
                        devSet.setVarbind("1.3.6.1.2.1.43.15.1.1.5.1", printerModelType.isLaser() ?  new AsnInteger(1) : new AsnInteger(0)); //check support pdl_emulation
                    } else 
                    {
                        devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.70.1.1.2", new AsnInteger(0));
                        devSet.setVarbind("1.3.6.1.2.1.43.15.1.1.5.1", new AsnInteger(0));
                        devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2", new AsnInteger(0));
                        devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.7", new AsnInteger(0));
                        devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.6", new AsnInteger(0));
                        devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2.4", new AsnInteger(0));
                    }

                    // The rotate OID was added above, so only a set is needed here.
                    boolean rotate = checkDeviceIsRotate(ip);
                    devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.2.1", rotate ? new AsnInteger(1) : new AsnInteger(0));

                    boolean multiFeedErrorSupprtInformation = hasMultiFeedErrorSupprtInformation(ip);
                    devSet.addVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.6.0");
                    devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.6.0", multiFeedErrorSupprtInformation ? new AsnInteger(1) : new AsnInteger(0));

                    // Each Phoenix probe writes its own OID on devSet and stores 0 when the device
                    // gives no reply.
                    checkPhoenixSupported(devSet);
                    checkPhoenixEnable(devSet);
                    checkPhoenixVersion(devSet);

                    boolean hasAutoDocument = hasAutoDocumentScan(ip);
                    devSet.addVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.3.0");
                    devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.3.0", hasAutoDocument ? new AsnInteger(1) : new AsnInteger(0));

                    // Only devices the spec accepts as a printer or a scanner model reach the
                    // callbacks; the rest stay in mDevs and are probed again next pass.
                    if (mSpec.isValidPrinterModel(devSet) || mSpec.isValidScannerModel(devSet)) 
	                {
	                    try
	                    {
                            // Return values are discarded; if any getter throws, the empty catch
                            // skips the callbacks for this device only and the loop moves to the
                            // next one.
                            devSet.getIp();
                            devSet.getModel();
                            devSet.getScanner();
                            devSet.getPrinterModelType();
                            devSet.getEmulation();
                            devSet.getPDL();
                            devSet.getMultiFeedErrorSupport();
                            devSet.getPhoenixSupported();
                            devSet.getPhoenixEnable();
                            devSet.getAutoDocummentScan();
	                        
                            // Callbacks run synchronously on this thread, so a slow callback
                            // delays the probes of the remaining devices.
                            for (FinderCallback callback : (List<FinderCallback>) mCallbacks) 
                            {
                                callback.onNewDevice(devSet);
                            }
	                    }
	                    catch(Exception e)
	                    {
	                        
	                    }
	                }
                }

				// Closed here on success; the finally block closes it again only if it is still
				// open.
				s.close();
			} catch (Exception e) 
			{
                // Any exception ends the pass, so the remaining devices are not probed until the
                // next pass, which starts with a new broadcast.
                e.printStackTrace();
			} finally 
			{
                // Closes the socket of this pass when the try block stopped before closing it.
                if (!s.isClosed())
                {
                    s.close();
                }
			}
		}
	}
	
    /**
     * Walks table indices 1 to 45 with one single-OID get each, and keeps going after a match; the
     * walk stops at the first index with no reply. With rows 1 to 3 answering 3, 6 and 4 and row 4
     * silent, it returns true after four queries, the last of which may use all 10 attempts.
     */
    public boolean hasEmulation(String ip)
    {
        // One DevSet is reused: each index's OID is added, encoded and then removed, so every
        // request carries a single OID.
        DevSet t = new DevSet();
        boolean ret = false;
        DatagramSocket sock = null;
        
        try
        {
            sock = new DatagramSocket();
            // Sets the shared inherited timeout; this method sends straight to ip and leaves
            // destination untouched.
            setTimeout(TIMEOUT);
            for (int i = 1;i < CHECK_TIME;i++)
            {
                String oid = "1.3.6.1.2.1.43.15.1.1.2.1." + i;
                t.addVarbind(oid);
                byte[] snmpreq = encReqPacket(t.getVarbinds());
                varbind[] v = null;
                for (int cnt=0;cnt < nDeviceInfoGetMaxCnt;cnt++)
                {
                    send(sock, ip, snmpreq);
                    v = receive(sock);
                    if (v != null)
                    {
                        break;
                    }
                    else if (getWhatErr()>0)
                        break;
                }
                // A silent index is taken as the end of the table and ends the walk with the
                // result so far.
                if (v == null)
                    break;
                // A value that is not an AsnInteger throws ClassCastException, which ends the walk
                // in the catch and returns the result so far.
                AsnInteger value = (AsnInteger)v[0].getValue();
                if (value.getValue() == 6)
                    ret = true;
                t.removeVarbind(oid);
            }
        }
        catch(Exception e)
        {
            Logger.w(TAG, "hasEmulation", e);
        }
        finally
        {
            if (!sock.isClosed())
            {
                sock.close();
            }
        }
        return ret;
    }

    /**
     * Same walk as hasEmulation over indices 1 to 45 of another table, but compares each row's
     * octet value with XL2HB and returns true if any row matches.
     */
    public boolean checkPDLDeviceHasEmulation(String ip)
    {
        DevSet t = new DevSet();
        boolean ret = false;
        DatagramSocket sock = null;

        try
        {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);
            for (int i = 1; i < CHECK_TIME; i++)
            {
                String oid = "1.3.6.1.2.1.43.15.1.1.5.1." + i;
                t.addVarbind(oid);
                byte[] snmpreq = encReqPacket(t.getVarbinds());
                varbind[] v = null;
                for (int cnt = 0; cnt < nDeviceInfoGetMaxCnt; cnt++)
                {
                    send(sock, ip, snmpreq);
                    v = receive(sock);
                    if (v != null)
                    {
                        break;
                    }
                    else if (getWhatErr() > 0)
                    {
                        break;
                    }
                }
                if (v == null)
                {
                    break;
                }
                // A non-octet value throws ClassCastException, which is logged and ends the walk
                // with the result so far.
                AsnOctets value = (AsnOctets) v[0].getValue();
                if (XL2HB.equals(value.getValue()))
                {
                    ret = true;
                }
                t.removeVarbind(oid);
            }
        }
        catch(Exception e)
        {
            Logger.w(TAG, "checkPDLDeviceHasEmulation", e);
        }
        finally
        {
            if (!sock.isClosed())
            {
                sock.close();
            }
        }
        return ret;
    }

    /**
     * Unlike the other walks this one starts at index 0 and stops at the first row whose value is
     * 1. If index 0 answers 0 and index 1 answers 1, it returns true after two queries; a silent
     * index returns false unless an earlier row matched.
     */
    public boolean checkDeviceIsRotate(String ip)
    {
        DevSet t = new DevSet();
        boolean ret = false;
        DatagramSocket sock = null;

        try
        {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);
            for (int i=0;i<CHECK_TIME;i++)
            {
                String oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.2.1." + i;
                t.addVarbind(oid);
                byte[] snmpreq = encReqPacket(t.getVarbinds());
                varbind[] v = null;
                for (int cnt = 0;cnt < nDeviceInfoGetMaxCnt;cnt++)
                {
                    send(sock, ip, snmpreq);
                    v = receive(sock);
                    if (v != null)
                        break;
                    else if (getWhatErr()>0)
                        break;
                }
                if (v != null)
                {
                    AsnInteger value = (AsnInteger)v[0].getValue();
                    if (value.getValue() == 1)
                    {
                        ret = true;
                        // Leaving the loop here skips removeVarbind, which has no effect because t
                        // is local to this call.
                        break;
                    }
                }
                else
                    break;
                t.removeVarbind(oid);
            }
        }
        catch(Exception e)
        {
            Logger.w(TAG, "checkDeviceIsRotate", e);
        }
        finally
        {
            if (!sock.isClosed())
            {
                sock.close();
            }
        }
        return ret;
    }

    /**
     * Walks indices 1 to 45 and returns true when any row equals PDL_VALUE; later rows are still
     * read after a match, until an index gives no reply.
     */
    public boolean checkDeviceHasPDL(String ip)
    {
        DevSet t = new DevSet();
        boolean ret = false;
        DatagramSocket sock = null;

        try
        {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);
            for (int i=1; i<CHECK_TIME; i++)
            {
                String oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.70.1.1.2." + i;
                t.addVarbind(oid);
                byte[] snmpreq = encReqPacket(t.getVarbinds());
                varbind[] v = null;
                for (int cnt=0; cnt<nDeviceInfoGetMaxCnt; cnt++)
                {
                    send(sock, ip, snmpreq);
                    v = receive(sock);
                    if (v != null)
                    {
                        break;
                    }
                    else if (getWhatErr() > 0)
                    {
                        break;
                    }
                }
                if (v != null)
                {
                    AsnInteger value = (AsnInteger)v[0].getValue();
                    if (value.getValue() == PDL_VALUE)
                    {
                        ret = true;
                    }
                }
                else
                {
                    break;
                }
                t.removeVarbind(oid);
            }
        }
        catch(Exception e)
        {
            Logger.w(TAG, "checkDeviceHasPDL", e);
        }
        finally
        {
            if (!sock.isClosed())
            {
                sock.close();
            }
        }
        return ret;
    }

    /**
     * Reads rows 1 to 45 of the paper-size table for devSet's IP and passes each row's value text
     * to setPDLPaperSize, so the result is written into devSet's four paper flags rather than
     * returned. The first silent row ends the walk, and rows read before a failure keep their
     * effect.
     */
    public void checkPDLDeviceIsA3(DevSet devSet)
    {
        DevSet t = new DevSet();        
        DatagramSocket sock = null;
        String ip	= devSet.getIp();

        try 
        {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);
            for (int i = 1; i < CHECK_TIME; i++) 
            {
                String oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.71.12.1.2." + i;
                t.addVarbind(oid);
                byte[] snmpreq = encReqPacket(t.getVarbinds());
                varbind[] v = null;
                for (int cnt=0;cnt < nDeviceInfoGetMaxCnt;cnt++) 
                {
                    send(sock, ip, snmpreq);
                    v = receive(sock);
                    if (v != null)
                    {
                        break;
                    }
                    else if (getWhatErr() > 0)
                    {
                        break;
                    }
                }
                if (v != null) 
                {
                    // Relies on the value's toString giving the paper-size name that
                    // setPDLPaperSize compares with its literals.
                    setPDLPaperSize(devSet, v[0].getValue().toString());
                } 
                else 
                {
                    break;
                }
                t.removeVarbind(oid);
            }
        } 
        catch (Exception e) 
        {
            Logger.w(TAG, "checkPDLDeviceIsA3", e);
        } 
        finally 
        {
            if (!sock.isClosed()) 
            {
                sock.close();
            }
        }
    }

    /**
     * Single-OID query: a reply of 1 stores 1 on devSet, while any other integer or no reply
     * stores 0. A non-integer reply throws, which is logged and leaves devSet unchanged.
     */
    public void checkPhoenixSupported(DevSet devSet)
    {
        DevSet t = new DevSet();        
        DatagramSocket sock = null;
        String ip   = devSet.getIp();

        try 
        {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);

            String oid = "1.3.6.1.4.1.2435.2.4.3.2435.5.39.1.0";
            t.addVarbind(oid);
            byte[] snmpreq = encReqPacket(t.getVarbinds());

            varbind[] v = null;
            for (int cnt = 0; cnt < nDeviceInfoGetMaxCnt; cnt++)
            {
                send(sock, ip, snmpreq);
                v = receive(sock);
                if (v != null)
                {
                    break;
                } 
                else if (getWhatErr() > 0)
                {
                    break;
                }
            }
            if (v != null) 
            {
                AsnInteger value = (AsnInteger) v[0].getValue();
                if(value.getValue() == 1)
                {
                    devSet.setVarbind(oid, new AsnInteger(1));
                }
                else
                {
                    devSet.setVarbind(oid, new AsnInteger(0));
                }
            } else 
            {
                devSet.setVarbind(oid, new AsnInteger(0));
            }
            t.removeVarbind(oid);
        }
        catch (Exception e)
        {
            Logger.e("brPrintAndScan",e.toString());
        } 
        finally
        {
            if (!sock.isClosed()) 
            {
                sock.close();
            }
        }
    }

    /**
     * Same pattern as checkPhoenixSupported on the next OID: 1 is stored only for a reply of
     * exactly 1, and 0 otherwise or when nothing comes back.
     */
    public void checkPhoenixEnable(DevSet devSet)
    {
        DevSet t = new DevSet();        
        DatagramSocket sock = null;
        String ip   = devSet.getIp();
        try {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);

            String oid = "1.3.6.1.4.1.2435.2.4.3.2435.5.39.2.0";
            t.addVarbind(oid);
            byte[] snmpreq = encReqPacket(t.getVarbinds());
            varbind[] v = null;
            for (int cnt = 0; cnt < nDeviceInfoGetMaxCnt; cnt++)
            {
                send(sock, ip, snmpreq);
                v = receive(sock);
                if (v != null)
                {
                    break;
                }
                else if (getWhatErr() > 0)
                {
                    break;
                }
            }
            if (v != null)
            {
                AsnInteger value = (AsnInteger) v[0].getValue();
                if(value.getValue() == 1)
                {
                    devSet.setVarbind(oid, new AsnInteger(1));
                }
                else
                {
                    devSet.setVarbind(oid, new AsnInteger(0));
                }
            } else
            {
                devSet.setVarbind(oid, new AsnInteger(0));
            }
            t.removeVarbind(oid);
        } catch (Exception e)
        {
            Logger.e("brPrintAndScan",e.toString());
        } finally
        {
            if (!sock.isClosed())
            {
                sock.close();
            }
        }
    }

    /**
     * Unlike the two Phoenix flags, the reply's integer is copied unchanged, so a device answering
     * 3 stores 3; no reply stores 0.
     */
    public void checkPhoenixVersion(DevSet devSet)
    {
        DevSet t = new DevSet();        
        DatagramSocket sock = null;
        String ip   = devSet.getIp();
        
        try 
        {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);

            String oid = "1.3.6.1.4.1.2435.2.4.3.2435.5.39.3.0";
            t.addVarbind(oid);
            byte[] snmpreq = encReqPacket(t.getVarbinds());
            varbind[] v = null;
            for (int cnt = 0; cnt < nDeviceInfoGetMaxCnt; cnt++)
            {
                send(sock, ip, snmpreq);
                v = receive(sock);
                if (v != null)
                {
                    break;
                }
                else if (getWhatErr() > 0)
                {
                    break;
                }
            }
            if (v != null) 
            {
                AsnInteger value = (AsnInteger) v[0].getValue();
                devSet.setVarbind(oid, new AsnInteger(value.getValue()));
            } else 
            {
                devSet.setVarbind(oid, new AsnInteger(0));
            }
            t.removeVarbind(oid);

        } catch (Exception e) 
        {
            Logger.e("brPrintAndScan", e.toString());
        } finally 
        {
            if (!sock.isClosed()) 
            {
                sock.close();
            }
        }

    }

    /**
     * Returns true only when the device replies with exactly 1; no reply, another value or an
     * exception all give false, and run stores the result under the same OID.
     */
    private boolean hasMultiFeedErrorSupprtInformation(String ip)
    {
        DevSet t = new DevSet();
        boolean ret = false;        
        DatagramSocket sock = null;
        try 
        {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);
            String oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.6.0";
            t.addVarbind(oid);
            byte[] snmpreq = encReqPacket(t.getVarbinds());
            varbind[] v = null;
            for (int cnt=0;cnt < nDeviceInfoGetMaxCnt;cnt++) 
            {
                send(sock, ip, snmpreq);
                v = receive(sock);
                if (v != null)
                {
                    break;
                }
                else if (getWhatErr()>0)
                {
                    break;
                }
            }
            if (v != null) 
            {
                AsnInteger value = (AsnInteger) v[0].getValue();
                if (value.getValue() == 1) 
                {
                    ret = true;
                }
            } 
            t.removeVarbind(oid);
        } 
        catch (Exception e) 
        {
        	Logger.w(TAG, "hasMultiFeedErrorSupprtInformation", e);
        } 
        finally 
        {
            if (!sock.isClosed())
            {
                sock.close();
            }
        
        }
        return ret;
    }

    /**
     * Same single-OID pattern as hasMultiFeedErrorSupprtInformation: true only for a reply of 1,
     * and run stores the result under the same OID.
     */
    private boolean hasAutoDocumentScan(String ip)
    {
        DevSet t = new DevSet();
        boolean ret = false;        
        DatagramSocket sock = null;
        try 
        {
            sock = new DatagramSocket();
            setTimeout(TIMEOUT);
            String oid = "1.3.6.1.4.1.2435.2.3.9.4.2.1.5.1.2.69.1.3.0";
            t.addVarbind(oid);
            byte[] snmpreq = encReqPacket(t.getVarbinds());
            varbind[] v = null;
            for (int cnt=0;cnt < nDeviceInfoGetMaxCnt;cnt++) 
            {
                send(sock, ip, snmpreq);
                v = receive(sock);
                if (v != null)
                {
                    break;
                }
                else if (getWhatErr()>0)
                {
                    break;
                }
            }
            if (v != null) 
            {
                AsnInteger value = (AsnInteger) v[0].getValue();
                if (value.getValue() == 1) 
                {
                    ret = true;
                }
            } 
            t.removeVarbind(oid);
        } catch (Exception e) 
        {
        	Logger.w(TAG, "hasAutoDocumentScan", e);
        } 
        finally 
        {
            if (!sock.isClosed())
            {
                sock.close();
            }
        }
        return ret;
    }

    /**
     * Queries the model-name OID at devSet's IP and, when the decoded reply holds it, copies the
     * model text from that reply into devSet and returns true. No reply, an AsnNull first value or
     * an exception all leave devSet unchanged and return false.
     */
    public boolean checkDeviceModelName(DevSet devSet)
	{
        String ip = devSet.getIp();
        DatagramSocket sock = null;
        boolean res = false;

        try 
        {
            DevSet t = new DevSet();
            t.addVarbind("1.3.6.1.2.1.25.3.2.1.3.1");

            byte[] snmpreq = encReqPacket(t.getVarbinds());
            sock = new DatagramSocket();

            // Overwrites the inherited destination with this device's IP, replacing the broadcast
            // address that run set.
            destination = ip;
            setTimeout(TIMEOUT);

            varbind[] v = null;
            int cnt;
            for (cnt = 0; cnt < nDeviceInfoGetMaxCnt; cnt++)
            {
                send(sock, destination, snmpreq);
                v = receive(sock);
                if (v != null)
                {
                    break;
                }
                else if (getWhatErr() > 0)
                {
                    break;
                }
            }

            DevSet targetDev = null;
            if (v != null)
            {
                targetDev = decodeToDevSet(v);
            }

            if(targetDev != null && targetDev.getVarbind("1.3.6.1.2.1.25.3.2.1.3.1") != null)
            {   
                // The text comes from the reply DevSet's getModel, and a new AsnOctets wraps it
                // before it is stored on devSet.
                AsnOctets octets = new AsnOctets(targetDev.getModel());                
                devSet.set(new varbind("1.3.6.1.2.1.25.3.2.1.3.1", octets));
                res = true;
            }

            sock.close();
        }
        catch (Exception e) 
        {
            // a failed query leaves the device as it is
        }
        finally 
        {
            if (!sock.isClosed()) 
            {
                sock.close();
            }
        }
        return res;
	}
	
	/**
	 * Requests both the .1 and .2 MAC OIDs in one packet but copies only .1 through getLANMac; the
	 * .2 value is fetched again by checkWLANMacAddress.
	 */
	public boolean checkLANMacAddress(DevSet devSet)
	{
        String ip = devSet.getIp();
        DatagramSocket sock = null;
        boolean res = false;

        try 
        {
            DevSet t = new DevSet();
            t.addVarbind("1.3.6.1.4.1.2435.2.4.4.1240.5.2.1.1.5.1");
            t.addVarbind("1.3.6.1.4.1.2435.2.4.4.1240.5.2.1.1.5.2");

            byte[] snmpreq = encReqPacket(t.getVarbinds());
            sock = new DatagramSocket();

            destination = ip;
            setTimeout(TIMEOUT);

            varbind[] v = null;
            int cnt;
            for (cnt = 0; cnt < nDeviceInfoGetMaxCnt; cnt++)
            {
                send(sock, destination, snmpreq);
                v = receive(sock);
                if (v != null)
                {
                    break;
                }
                else if (getWhatErr() > 0)
                {
                    break;
                }
            }

            DevSet targetDev = null;
            if (v != null)
            {
                targetDev = decodeToDevSet(v);
            }

            if(targetDev != null && targetDev.getVarbind("1.3.6.1.4.1.2435.2.4.4.1240.5.2.1.1.5.1") != null)
            {   
                // Only this value is copied into devSet, and the method returns true only when the
                // reply held OID .1.
                AsnOctets octets = new AsnOctets(targetDev.getLANMac());                
                devSet.set(new varbind("1.3.6.1.4.1.2435.2.4.4.1240.5.2.1.1.5.1", octets));
                res = true;
            }

            sock.close();
        }
        catch (Exception e) 
        {
            // a failed query leaves the device as it is
        }
        finally 
        {
            if (!sock.isClosed()) 
            {
                sock.close();
            }
        }
        
        return res;
	}

    /**
     * Copies the .2 MAC value from the reply into devSet and returns true; otherwise devSet is
     * untouched and the result is false.
     */
    public boolean checkWLANMacAddress(DevSet devSet)
    {
        String ip = devSet.getIp();
        DatagramSocket sock = null;
        boolean res = false;

        try 
        {
            DevSet t = new DevSet();
            t.addVarbind("1.3.6.1.4.1.2435.2.4.4.1240.5.2.1.1.5.2");

            byte[] snmpreq = encReqPacket(t.getVarbinds());
            sock = new DatagramSocket();

            destination = ip;
            setTimeout(TIMEOUT);

            varbind[] v = null;
            int cnt;
            for (cnt = 0; cnt < nDeviceInfoGetMaxCnt; cnt++)
            {
                send(sock, destination, snmpreq);
                v = receive(sock);
                if (v != null)
                {
                    break;
                }
                else if (getWhatErr() > 0)
                {
                    break;
                }
            }

            DevSet targetDev = null;
            if (v != null)
            {
                targetDev = decodeToDevSet(v);
            }

            if(targetDev != null && targetDev.getVarbind("1.3.6.1.4.1.2435.2.4.4.1240.5.2.1.1.5.2") != null)
            {   
                AsnOctets octets = new AsnOctets(targetDev.getWLANMac());                
                devSet.set(new varbind("1.3.6.1.4.1.2435.2.4.4.1240.5.2.1.1.5.2", octets));
                res = true;
            }

            sock.close();
        }
        catch (Exception e) 
        {
            // a failed query leaves the device as it is
        }
        finally 
        {
            if (!sock.isClosed()) 
            {
                sock.close();
            }
        }

        return res;
    }

    /**
     * Like the other MAC probes for OID .3, but also rejects a reply whose getWIDIMac text equals
     * the literal asnnull, so such a device keeps no WIDI MAC entry.
     */
    public boolean checkWIDIMacAddress(DevSet devSet)
    {
        String ip = devSet.getIp();
        DatagramSocket sock = null;
        boolean res = false;

        try 
        {
            DevSet t = new DevSet();
            t.addVarbind("1.3.6.1.4.1.2435.2.4.4.1240.5.2.1.1.5.3");

            byte[] snmpreq = encReqPacket(t.getVarbinds());
            sock = new DatagramSocket();

            destination = ip;
            setTimeout(TIMEOUT);

            varbind[] v = null;
            int cnt;
            for (cnt = 0; cnt < nDeviceInfoGetMaxCnt; cnt++)
            {
                send(sock, destination, snmpreq);
                v = receive(sock);
                if (v != null)
                {
                    break;
                }
                else if (getWhatErr() > 0)
                {
                    break;
                }
            }

            DevSet targetDev = null;
            if (v != null)
            {
                targetDev = decodeToDevSet(v);
            }

            if(targetDev != null && !targetDev.getWIDIMac().equals("asnnull") && targetDev.getVarbind("1.3.6.1.4.1.2435.2.4.4.1240.5.2.1.1.5.3") != null)
            {   
                AsnOctets octets = new AsnOctets(targetDev.getWIDIMac());                
                devSet.set(new varbind("1.3.6.1.4.1.2435.2.4.4.1240.5.2.1.1.5.3", octets));
                res = true;
            }

            sock.close();
        }
        catch (Exception e) 
        {
            // a failed query leaves the device as it is
        }
        finally 
        {
            if (!sock.isClosed()) 
            {
                sock.close();
            }
        }
        return res;
    }

    /**
     * Requests a color OID and a command-set string in one packet. The color OID becomes 4 when
     * getColor is true and 1 otherwise; the command text between CMD: and the next semicolon
     * becomes a 1/0 flag for whether it names HBP, PCL or XL2HB. Returns true only when the color
     * OID came back.
     */
    public boolean checkDeviceIsColor(DevSet devSet)
    {
        String ip = devSet.getIp();
        Logger.d(TAG, ip);
        Logger.d(TAG, devSet.getModel());
        DevSet targetDev = null;
        DatagramSocket sock = null;
        boolean res = false;       

        try 
        {
            DevSet t = new DevSet();
            t.addVarbind("1.3.6.1.2.1.43.10.2.1.6.1.1");
            t.addVarbind("1.3.6.1.4.1.2435.2.3.9.1.1.7.0");
            byte[] snmpreq = encReqPacket(t.getVarbinds());
            sock = new DatagramSocket();

            destination = ip;
            setTimeout(TIMEOUT);

            varbind[] v = null;
            int cnt;
            for (cnt = 0; cnt < nDeviceInfoGetMaxCnt; cnt++)
            {
                send(sock, destination, snmpreq);
                v = receive(sock);
                if (v != null)
                {
                    // Decoding happens inside the retry loop, so targetDev stays null when every
                    // attempt fails.
                    targetDev = decodeToDevSet(v);
                    break;
                }
                else if (getWhatErr() > 0)
                {
                    break;
                }
            }
            if(targetDev != null)
            {
                if(targetDev.getVarbind("1.3.6.1.2.1.43.10.2.1.6.1.1") != null)
                {
                    AsnInteger snmpValue = null;
                    if(targetDev.getColor())
                    {
                        Logger.d(TAG, "Color");
                        snmpValue = new AsnInteger(4);
                    }
                    else
                    {
                        Logger.d(TAG, "Mono");
                        snmpValue = new AsnInteger(1);
                    }
                    devSet.setVarbind("1.3.6.1.2.1.43.10.2.1.6.1.1", snmpValue);
                    res = true;
                }

                varbind vb = targetDev.getVarbind("1.3.6.1.4.1.2435.2.3.9.1.1.7.0");
                if( vb != null)
                {
                    String colorOids = vb.getValue().toString();
                    if(colorOids != null)
                    {
                        // For "MFG:X;CMD:PJL,PCL;MDL:Y" idx points just after CMD:, the substring
                        // is "PJL,PCL" and the flag becomes 1. Without CMD:, indexOf gives -1, so
                        // idx is 3 and the text from offset 3 is used.
                        int idx = colorOids.indexOf("CMD:") + "CMD:".length();
                        // When no semicolon follows idx, indexOf returns -1 and substring throws;
                        // the empty catch then leaves the command flag unset, while the color
                        // value written above stays.
                        String cmd = colorOids.substring(idx, colorOids.indexOf(";", idx));
                        if(cmd != null)
                        {
                            if(cmd.contains("HBP") || cmd.contains("PCL") || cmd.contains("XL2HB"))
                            {
                                devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.1.1.7.0", new AsnInteger(1));
                            }
                            else
                            {
                                devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.1.1.7.0", new AsnInteger(0));
                            }
                        }
                    }
                }
            }
            sock.close();
        }
        catch (Exception e) 
        {
            // a failed query leaves the device as it is
        }
        finally 
        {
            if (!sock.isClosed()) 
            {
                sock.close();
            }
        }
        
        return res;
    }

    /**
     * Stores a scanner flag on devSet: 1 or 0 from the reply's getScanner when the OID came back,
     * and 0 when it is missing or nothing replies. Returns true only in the first case; an
     * exception leaves devSet unchanged.
     */
    public boolean checkIfHasDeviceScanner(DevSet devSet)
    {
        String ip = devSet.getIp();
        DevSet targetDev = null;
        DatagramSocket sock = null;
        boolean res = false;

        try 
        {
            DevSet t = new DevSet();
            t.addVarbind("1.3.6.1.4.1.2435.2.3.9.2.101.3.11.1.0");

            byte[] snmpreq = encReqPacket(t.getVarbinds());
            sock = new DatagramSocket();

            destination = ip;
            setTimeout(TIMEOUT);

            varbind[] v = null;
            int cnt;
            for (cnt = 0; cnt < nDeviceInfoGetMaxCnt; cnt++)
            {
                send(sock, destination, snmpreq);
                v = receive(sock);
                if (v != null)
                {
                    targetDev = decodeToDevSet(v);
                    break;
                }
                else if (getWhatErr() > 0)
                {
                    break;
                }
            }

            if(targetDev != null)
            {
                if(targetDev.getVarbind("1.3.6.1.4.1.2435.2.3.9.2.101.3.11.1.0") != null)
                {
                    devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.2.101.3.11.1.0", targetDev.getScanner() ? new AsnInteger(1) : new AsnInteger(0));
                    res = true;
                }
                else
                {
                    devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.2.101.3.11.1.0", new AsnInteger(0));
                }
            }
            else
            {
                devSet.setVarbind("1.3.6.1.4.1.2435.2.3.9.2.101.3.11.1.0", new AsnInteger(0));
            }
        }
        catch (Exception e) 
        {
            // a failed query leaves the device as it is
        }
        finally 
        {
            if (!sock.isClosed()) 
            {
                sock.close();
            }
        }
        
        return res;
    }

    /**
     * Copies the model-type varbind from the reply into devSet unchanged, stores 4 when the reply
     * lacks that OID, and stores -1 when no reply arrives. run reads this value right after
     * through getPrinterModelType.
     */
    public boolean checkPrinterModelType(DevSet devSet)
    {
        String ip = devSet.getIp();
        Logger.d(TAG, ip);
        Logger.d(TAG, devSet.getModel());
        DevSet targetDev = null;
        DatagramSocket sock = null;
        boolean res = false;

        try 
        {
            DevSet t = new DevSet();
            t.addVarbind("1.3.6.1.2.1.43.10.2.1.2.1.1");

            byte[] snmpreq = encReqPacket(t.getVarbinds());
            sock = new DatagramSocket();

            destination = ip;
            setTimeout(TIMEOUT);

            varbind[] v = null;
            int cnt;
            for (cnt = 0; cnt < nDeviceInfoGetMaxCnt; cnt++)
            {
                send(sock, destination, snmpreq);
                v = receive(sock);
                if (v != null)
                {
                    targetDev = decodeToDevSet(v);
                    break;
                }
                else if (getWhatErr() > 0)
                {
                    break;
                }
            }

            if(targetDev != null)
            {
                if(targetDev.getVarbind("1.3.6.1.2.1.43.10.2.1.2.1.1") != null)
                {
                    varbind vb = targetDev.getVarbind("1.3.6.1.2.1.43.10.2.1.2.1.1");
                    // The varbind from the reply is stored as is, so devSet holds whatever value
                    // type the device sent.
                    devSet.set(vb);
                    res = true;
                }
                else
                {
                    devSet.setVarbind("1.3.6.1.2.1.43.10.2.1.2.1.1", new AsnInteger(4));
                }
            }
            else
            {
                devSet.setVarbind("1.3.6.1.2.1.43.10.2.1.2.1.1", new AsnInteger(-1));// no response
            }
        }
        catch (Exception e) 
        {
            // a failed query leaves the device as it is
        }
        finally 
        {   
            if ((sock != null) && !sock.isClosed()) 
            {
                sock.close();
            }
        }
        return res;
    }


    /**
     * Returns null when the first value's text is AsnNull. Otherwise it replaces any IP OID value
     * in src with the address getFromIP reports and wraps the whole array in a new DevSet. src is
     * changed in place, and an empty array throws ArrayIndexOutOfBoundsException at src[0].
     */
    public DevSet decodeToDevSet(varbind[] src) 
    {
        DevSet dev = null;
        String ip = null;
        int len = src.length;

        if (src[0].getValue().toString().equals("AsnNull")) 
        {
            return null;
        } 
        else 
        {
            for (int i = 0; i < len; i++) 
            {
                if (src[i].getOid().toString().equals("1.3.6.1.4.1.1240.2.3.4.5.2.3.0")) 
                {
                    try 
                    {
                        ip = getFromIP();
                        if (ip != null) 
                        {
                            AsnOctets octets = new AsnOctets(ip);
                            // Only the IP entry is rewritten; every other varbind passes through
                            // unchanged.
                            src[i] = new varbind("1.3.6.1.4.1.1240.2.3.4.5.2.3.0", octets);
                        }
                    } 
                    catch (Exception e) 
                    {
                    	// A failure while reading the address is logged, and the entry keeps the
                    	// value the device sent.
                    	Logger.w(TAG, "decodeToDevSet", e);
                    }
                }
            }
            dev = new DevSet();
            dev.set(src);
            return dev;
        }
    }

    /**
     * Drops every returned value after the AsnNull check and builds a DevSet holding only the IP
     * OID, filled from getFromIP. run then uses that IP to deduplicate and probe.
     */
    public DevSet decodeToDevSetForDiscovery(varbind[] src)
    {
        DevSet dev = null;
        String ip = null;

        if (src[0].getValue().toString().equals("AsnNull"))
        {
            return null;
        }
        else
        {
            ip = getFromIP();
            AsnOctets octets = new AsnOctets(ip);
            varbind v = new varbind("1.3.6.1.4.1.1240.2.3.4.5.2.3.0", octets);
            dev = new DevSet();
            dev.set(v);
            return dev;
        }
    }
}
