/*
 * Input filter that accepts text only when CertificationUtil.isPrintableInASCII passes for it with
 * the arguments 0 and 32.
 */
package jp.co.beltelio.prt.PrintUtil;

import jp.co.beltelio.prt.PrintUtil.Printing.CertificationUtil;

class PrinterNameValidator extends ValidatingInputFilter
{
    @Override
    protected boolean accepts(String input)
    {
        return CertificationUtil.isPrintableInASCII(input, 0, 32);
    }
}
