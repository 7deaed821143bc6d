/*
 * Mutable printer record with a name, an address and a type, plus a reference to a MyPrintService.
 */
package jp.co.beltelio.prt.PrintUtil;

public class PrinterInfo2 {
    final MyPrintService service;
    public String name;
    public String address;
    public int type;

    public PrinterInfo2(MyPrintService s, String n, String a, int t) {
        service = s;
        name = n;
        address = a;
        type = t;
    }
}
