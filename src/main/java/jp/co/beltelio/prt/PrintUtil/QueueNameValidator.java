/*
 * An input-filter rule for queue names. It accepts text only when
 * CertificationUtil.isValidInUserIDAuthID, called with 0, 32 and false, accepts it.
 */
package jp.co.beltelio.prt.PrintUtil;

import jp.co.beltelio.prt.PrintUtil.Printing.CertificationUtil;

class QueueNameValidator extends ValidatingInputFilter {
    @Override // jp.co.beltelio.prt.PrintUtil.ValidatingInputFilter
    protected boolean accepts(String str) {
        return CertificationUtil.isValidInUserIDAuthID(str, 0, 32, false);
    }
}
