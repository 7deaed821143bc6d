/*
 * The base for rows in PrinterListAdapter2: a display name plus a connect type that the adapter
 * uses as a drawable resource id.
 */
package jp.co.beltelio.prt.PrintUtil;

abstract class PrinterItem2 {
    final BonjourFragment fragment;
    String name;
    public abstract int getConnectType();

    PrinterItem2(BonjourFragment fragment, String name) {
        this.fragment = fragment;
        this.name = name;
    }
}
