/*
 * A printer list item tied to a BonjourFragment, which passes the owner and first name on to
 * PrinterItem2 and reports the Bonjour drawable as its connection-type icon.
 */
package jp.co.beltelio.prt.PrintUtil;

import jp.co.beltelio.prt.PrintUtil.PCL.R;

class BonjourPrinterItemBuilder extends PrinterItem2
{
    private String name2;

    final BonjourFragment owner;

    BonjourPrinterItemBuilder( BonjourFragment owner, String name, String name2)
    {
        super(owner, name);
        this.owner = owner;
        this.name2 = name2;
    }

    @Override
    public int getConnectType()
    {
        return R.drawable.connect_type_bonjour;
    }
}
