/*
 * Finds the network address of the selected printer and classifies printers by the text of their
 * model name. getPrinterAddress starts from the IP and port kept by PrinterPreferences. When no IP
 * is stored, it fills them from a serialized address in SelectedBonjourAddress.dat. In Bonjour
 * mode it probes that address, and if the printer does not answer it calls resolveBonjourAddress,
 * which looks up the saved FQDN through BonjourNameResolver and writes the new IP and port back to
 * preferences. The static model checks work by substring matching, and hasValidConnection judges
 * from the saved selection mode whether a printer has been chosen.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.app.Application;
import android.util.Log;

import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.beltelio.printlib.PrinterModels;
import jp.co.beltelio.printlib.ePrintLanguageType;
import jp.co.beltelio.prt.PrintUtil.Printing.PrintingHelper;

public class DeviceManager {
   /**
    * Application context that getPrinterAddress uses to reach preferences and the app's private
    * files.
    */
   private Application application;

   public DeviceManager(Application application) {
      this.application = application;
   }

   /**
    * Returns the leading text before the first ';' or ','; for example "printer01;lp" gives
    * "printer01". A null name gives "". An empty name, or one that starts with ';' or ',', also
    * gives "", since the anchored pattern needs at least one character at the start.
    */
   public static String extractHost(String queueName) {
      if (queueName == null) {
         return "";
      } else {
         Pattern pattern = Pattern.compile("^[^;,]+", 2);
         Matcher matcher = pattern.matcher(queueName);
         return matcher.find() ? matcher.group() : "";
      }
   }

   public static void resetResolver(PrintUtilApp printUtilApp) {
      BonjourNameResolver.release(printUtilApp);
   }

   /**
    * True only when the saved selection mode is By_Bonjour. By_BonjourP2p does not count, so
    * getPrinterAddress skips the reachability probe for it.
    */
   public static boolean isBonjourMode(Application application) {
      return PrinterPreferences.getSelectBy(application) == PrinterSelectMode.By_Bonjour;
   }

   /**
    * Resolves the FQDN saved in preferences to a host and port and returns them as a socket
    * address, or null when resolution or the host lookup fails. On success it saves the new IP and
    * port in preferences, so later getPrinterAddress calls read the refreshed address. It also
    * sends a FUNC_DHCP_JUMP detail event through the app's print helper, and the cast requires the
    * application to be a PrintUtilApp.
    */
   public static InetSocketAddress resolveBonjourAddress(Application application) {
      String fqdn = PrinterPreferences.getBonjourFqdn(application);
      PrinterDetails printerDetails = BonjourNameResolver.resolve(application, fqdn);
      if (printerDetails != null) {
         try {
            InetAddress address = InetAddress.getByName(printerDetails.getHost());
            if (address == null) {
               Log.d("PrintUtil.DeviceManager", "InetAddress.getByName(" + printerDetails.getHost() + ") failed.");
            } else {
               PrinterPreferences.saveIpAndPort(printerDetails.getHost(), String.valueOf(printerDetails.getPort()), application);
               ((PrintUtilApp) application).getPrintHelper().sendDetailEvent("FUNC_DHCP_JUMP", "");
               return new InetSocketAddress(address, printerDetails.getPort());
            }
         } catch (UnknownHostException unknownHostException) {
            // A host name that cannot be looked up ends here with null, and nothing is written to
            // preferences.
            return null;
         }
      } else {
         Log.d("PrintUtil.DeviceManager", "Fail to BonjourNameResolver.Resolve");
      }
      return null;
   }

   /**
    * True when the model text contains any legacyModelNames entry as a case-sensitive substring;
    * for example "FUJI XEROX DocuPrint CM205 Series" matches. A null model throws
    * NullPointerException at the first contains call.
    */
   public static boolean containsKnownModel(String model) {
      for (String knownModel : legacyModelNames) {
         if (model.contains(knownModel)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Page description language of a product, told from its model name.
    */
   public static ePrintLanguageType getPrintLanguageType(String productName) {
      return PrinterModels.detectLanguage(productName);
   }

   /**
    * Upper-cases with the default locale, then looks for any of four markers anywhere in the text;
    * "Fuji Xerox ApeosPort" becomes "FUJI XEROX APEOSPORT" and matches the first.
    */
   public static boolean isBelteLioDevice(String deviceInfoModel) {
      String upperCaseModel = deviceInfoModel.toUpperCase(Locale.getDefault());
      return upperCaseModel.contains("FUJI XEROX")
              || upperCaseModel.contains("NEC")
              || upperCaseModel.contains("FX DOCU")
              || upperCaseModel.contains("FX APEOS");
   }

   /**
    * Returns a socket address built from the stored IP and the stored port number, or null on any
    * failure. The port argument is used only for the Bonjour-mode reachability probe and never
    * ends up in the returned address.
    */
   public InetSocketAddress getPrinterAddress(int port) {
      try {
         String ipAddress = PrinterPreferences.getIpAddress(this.application);
         // With no IP stored, it falls back to the address saved by an earlier Bonjour selection
         // and copies it into preferences, so the lookup below and later calls find it. A missing
         // or unreadable file returns null.
         if (ipAddress.length() == 0) {
            try {
               ObjectInputStream objectInputStream = new ObjectInputStream(this.application.openFileInput("SelectedBonjourAddress.dat"));
               InetSocketAddress inetAddress = (InetSocketAddress) objectInputStream.readObject();
               objectInputStream.close();
               // InetAddress.getHostAddress gives the address text alone, without any hostname.
               ipAddress = inetAddress.getAddress().getHostAddress();
               String portNo = Integer.toString(inetAddress.getPort());
               PrinterPreferences.saveIpAndPort(ipAddress, portNo, this.application);
               Log.d("PrintUtil.DeviceManager", "IP address and portNo from SelectedBonjourAddress.dat."
                       + ipAddress + ":" + portNo);
            } catch (Exception ex) {
               Log.d("PrintUtil.DeviceManager", "Error Cannet Read Bonjour Address.");
               return null;
            }
         }
         InetAddress byName = InetAddress.getByName(ipAddress);
         if (byName == null) {
            Log.e("PrintUtil.DeviceManager", "InetAddress.getByName(" + ipAddress + ") failed.");
            return null;
         } else {
            // The port comes from preferences; when the file branch above ran, this is the port it
            // just saved.
            int portNumber = PrinterPreferences.getPortNumber(this.application);
            InetSocketAddress inetSocketAddress = new InetSocketAddress(byName, portNumber);
            // Outside By_Bonjour mode the stored address is returned without any network check.
            if (!isBonjourMode(this.application)) {
               return inetSocketAddress;
            }
            // In Bonjour mode the host is probed at the caller's port. If it does not answer, the
            // host is resolved again by name, and the stored address is kept only when that
            // resolution fails.
            InetSocketAddress inetSocketAddress1 = new InetSocketAddress(byName, port);
            if (!PrintingHelper.isReachable(inetSocketAddress1)) {
               InetSocketAddress bonjourAddress = resolveBonjourAddress(this.application);
               return bonjourAddress != null ? bonjourAddress : inetSocketAddress;
            } else {
               return inetSocketAddress;
            }
         }
      } catch (Exception ex) {
         // Any exception, including a failed host lookup, gives null.
         return null;
      }
   }

   /**
    * NFC and Bonjour modes count as connected without further checks. IP mode needs a non-empty
    * stored IP, and any other mode returns false.
    */
   public boolean hasValidConnection() {
      switch (PrinterPreferences.getSelectBy(this.application)) {
         case By_NFC_direct:
         case By_NFC_infra:
         case By_Bonjour:
         case By_BonjourP2p:
            return true;
         case By_IPAddress:
            if (PrinterPreferences.getIpAddress(this.application).length() == 0) {
               return false;
            } else {
               return true;
            }
         default:
            return false;
      }
   }

   /**
    * Several names appear twice, once with a trailing space, and each entry is kept exactly as
    * written.
    */
   protected static final String[] knownModelNames = {
           "DocuCentre C4535 I", "DocuCentre C3626 I", "DocuCentre C2521 I",
           "ApeosPort C4535 I", "ApeosPort C3626 I", "ApeosPort C2521 I",
           "DocuStation 3000 AS", "DocuCentre 350 I", "DocuCentre 450 I",
           "ApeosPort 350 I", "ApeosPort 450 I", "DocuCentre-II C5400",
           "DocuCentre-II C6500", "DocuCentre-II C7500", "ApeosPort-II C5400",
           "ApeosPort-II C6500", "ApeosPort-II C7500", "DocuCentre-II 5000",
           "DocuCentre-II 6000", "DocuCentre-II 7000", "ApeosPort-II 5000",
           "ApeosPort-II 6000", "ApeosPort-II 7000", "DocuCentre C5540 I",
           "DocuCentre C6550 I", "DocuCentre C7550 I", "ApeosPort C5540 I",
           "ApeosPort C6550 I", "ApeosPort C7550 I", "DocuCentre C2101",
           "DocuCentre C1101", "ApeosPort-II 3000", "ApeosPort-II 4000",
           "DocuCentre-II 3000", "DocuCentre-II 4000", "ApeosPort-II C4300",
           "ApeosPort-II C3300", "ApeosPort-II C2200", "DocuCentre-II C4300",
           "DocuCentre-II C3300", "DocuCentre-II C2200", "DocuCentre-III 2000",
           "DocuCentre-III 3000", "DocuCentre-III C4400", "ApeosPort-III C4400",
           "DocuCentre-III C2200", "DocuCentre-III C3300", "ApeosPort-III C2200",
           "ApeosPort-III C3300", "DocuCentre-III 3010", "DocuCentre-III 4000",
           "ApeosPort-III 3010", "ApeosPort-III 4000", "DocuCentre-III C5500",
           "DocuCentre-III C6500", "DocuCentre-III C7600", "ApeosPort-III C5500",
           "ApeosPort-III C6500", "ApeosPort-III C7600", "DocuCentre-III 5000",
           "DocuCentre-III 6000", "DocuCentre-III 7000", "ApeosPort-III 5000",
           "ApeosPort-III 6000", "ApeosPort-III 7000", "DocuCentre-III C4405",
           "ApeosPort-III C4405", "DocuCentre-III C2205", "DocuCentre-III C3305",
           "ApeosPort-III C2205", "ApeosPort-III C3305", "DocuPrint C2250",
           "DocuCentre-II C3000 ", "DocuCentre-II C2200 ", "DocuCentre-II C3300 ", "DocuCentre-II C4300 ", "ApeosPort-II C2200 ", "ApeosPort-II C3300 ", "ApeosPort-II C4300 ",
           "DocuCentre-II 3005 ", "DocuCentre-II 2055 ", "DocuCentre-II 2005 ", "DocuCentre-II C5400 ", "DocuCentre-II C6500 ", "DocuCentre-II C7500 ", "ApeosPort-II C5400 ", "ApeosPort-II C6500 ", "ApeosPort-II C7500 ", "DocuCentre-II 6000 ", "DocuCentre-II 7000 ", "ApeosPort-II 6000 ", "ApeosPort-II 7000 ",
           "ApeosPort -II 3000 ", "DocuCentre-II 4000 ", "ApeosPort-II 4000 ",
           "DocuCentre-II 5010 ", "ApeosPort-II 5010 ",
           "DocuCentre-III 2007 ", "DocuCentre-III 3007 ", "DocuCentre-III C3100 ", "DocuCentre-III C4100 ", "DocuCentre-III C4400 ", "ApeosPort-III C4400 ", "DocuCentre-III C2200 ", "DocuCentre-III C3300 ", "ApeosPort-III C2200 ", "ApeosPort-III C3300 ", "DocuCentre-III C2201 ", "ApeosPort-III C2201 ", "DocuPrint C2255 ",
           "DocuPrint C3050", "DocuPrint 2060", "DocuPrint 3050", "DocuPrint C1100", "DocuPrint C2110", "DocuPrint M105 f", "DocuPrint M205 f", "DocuPrint M205 fw", "DocuPrint M200 fw",
           "MultiWriter 2900C", "MultiWriter 8200", "MultiWriter 8200N", "MultiWriter 8400N", "MultiWriter 8500N", "MultiWriter 8250", "MultiWriter 8250N", "MultiWriter 8450N",
           "MultiWriter 5700C", "MultiWriter 5750C", "MultiWriter 5100F"
   };

   /**
    * Names matched by containsKnownModel. The plain "DocuPrint CM200" entry already matches any
    * text that holds the longer FUJI XEROX form of that name.
    */
   private static final String[] legacyModelNames = {
           "DocuPrint CM200", "FUJI XEROX DocuPrint CM200", "FUJI XEROX DocuPrint CM205", "NEC MultiWriter 5650F"};
}
