/*
 * An input-filter rule that accepts text only when CertificationUtil.isNumericInASCII, called with
 * 0 and 12, accepts it.
 */
package jp.co.beltelio.prt.PrintUtil;

import jp.co.beltelio.prt.PrintUtil.Printing.CertificationUtil;

class PrinterNameValidator3 extends ValidatingInputFilter {
    @Override
    protected boolean accepts(String str) {
        return CertificationUtil.isNumericInASCII(str, 0, 12);
    }
}
