/*
 * Input filter whose accept test is CertificationUtil.isValidInUserIDAuthID with fixed arguments
 * 0, 24 and false.
 */
package jp.co.beltelio.prt.PrintUtil;

import jp.co.beltelio.prt.PrintUtil.Printing.CertificationUtil;

class PrinterNameValidator2 extends ValidatingInputFilter {
    @Override
    protected boolean accepts(String input) {
        return CertificationUtil.isValidInUserIDAuthID(input, 0, 24, false);
    }
}
