/*
 * Printer list entry for a Wi-Fi Direct printer. It passes the IP to PrinterItem2, keeps the name,
 * and reports the Wi-Fi P2P drawable as its connect type.
 */
package jp.co.beltelio.prt.PrintUtil;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

class WifiP2pPrinterItem extends PrinterItem2 {
   final BonjourFragment fragment2;
   private String name3;

   public WifiP2pPrinterItem(BonjourFragment fragment, String ip, String name) {
      super(fragment, ip);
      this.fragment2 = fragment;
      this.name3 = name;
   }

   @Override
   public int getConnectType() {
      return R.drawable.connect_type_wifip2p;
   }
}
