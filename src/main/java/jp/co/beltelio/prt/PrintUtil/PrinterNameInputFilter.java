/*
 * Accepts an edit only when the whole resulting text passes CertificationUtil.isPrintableInASCII
 * with the arguments 0 and 64.
 */
package jp.co.beltelio.prt.PrintUtil;

import jp.co.beltelio.prt.PrintUtil.Printing.CertificationUtil;

class PrinterNameInputFilter extends ValidatingInputFilter {
  @Override
  protected boolean accepts(String str) {
    return CertificationUtil.isPrintableInASCII(str, 0, 64);
  }
}
