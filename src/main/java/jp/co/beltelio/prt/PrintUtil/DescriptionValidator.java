/*
 * An input-filter rule that accepts text only when CertificationUtil.isPrintableInASCII, called
 * with 0 and 128, accepts it.
 */
package jp.co.beltelio.prt.PrintUtil;

import jp.co.beltelio.prt.PrintUtil.Printing.CertificationUtil;

class DescriptionValidator extends ValidatingInputFilter {
    @Override
    protected boolean accepts(String str) {
        return CertificationUtil.isPrintableInASCII(str, 0, 128);
    }
}
