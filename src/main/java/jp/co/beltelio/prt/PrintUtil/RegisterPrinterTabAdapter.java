/*
 * Serves the register-printer tabs: the NFC, Bonjour or IP address fragment, chosen by the string
 * id at each position. It also reads state back from whichever BonjourFragment the fragment
 * manager currently holds.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

/**
 * Pages follow tabTitles; the tab count comes from the caller.
 */
class RegisterPrinterTabAdapter extends FragmentPagerAdapter {
   int tabCount = 0;
   IpAddressFragment ipAddressFragment = null;
   FragmentManager fragmentManager = null;
   boolean p2pReconnect = false;

   public RegisterPrinterTabAdapter(FragmentManager fm, int tabCount, boolean p2pReconnect) {
      super(fm);
      this.tabCount = tabCount;
      this.fragmentManager = fm;
      this.p2pReconnect = p2pReconnect;
   }

   @Override
   public Fragment getItem(int position) {
      // The position is first mapped to a string resource id, so page order follows tabTitles and
      // not a fixed index.
      Integer i = (Integer)RegisterPrinterActivity.tabTitles.get(position);
      switch(i.intValue()) {
      case R.string.register_printer_tab_nfc:
         return new NfcFragment();
      case R.string.register_printer_tab_bonjour:
         BonjourFragment bf = new BonjourFragment();
         Bundle args = new Bundle();
         // The Bonjour page gets the reconnect flag from the constructor through its arguments
         // bundle.
         args.putBoolean("key_extra_is_p2p_reconnect_request", this.p2pReconnect);
         bf.setArguments(args);
         return bf;
      case R.string.select_printer_ip_address:
         // Only the most recently created IP address fragment is kept, and it is the one
         // stopIpAddressSearch uses.
         this.ipAddressFragment = new IpAddressFragment();
         return this.ipAddressFragment;
      default:
         // An id that matches none of the three tabs yields null.
         return null;
      }
   }

   @Override
   public int getCount() {
      return this.tabCount;
   }

   public void stopIpAddressSearch() {
      if(this.ipAddressFragment != null) {
         // Does nothing until the IP address page has been created.
         this.ipAddressFragment.clearPortError();
      }

   }

   public int getBonjourSelection() {
      // Uses the first BonjourFragment found among the manager's fragments and returns its printer
      // count, or 0 when no Bonjour page exists.
      List list = this.fragmentManager.getFragments();

      for(int i = 0; i < list.size(); ++i) {
         Fragment frag = (Fragment)list.get(i);
         if(frag instanceof BonjourFragment) {
            return ((BonjourFragment)frag).getPrinterCount();
         }
      }

      return 0;
   }

   public boolean isBonjourReconnect() {
      List list = this.fragmentManager.getFragments();

      for(int i = 0; i < list.size(); ++i) {
         Fragment frag = (Fragment)list.get(i);
         if(frag instanceof BonjourFragment) {
            // Returns the first BonjourFragment's Wi-Fi P2P check state, or false when no Bonjour
            // page exists.
            return ((BonjourFragment)frag).isWifiP2pChecked();
         }
      }

      return false;
   }
}
