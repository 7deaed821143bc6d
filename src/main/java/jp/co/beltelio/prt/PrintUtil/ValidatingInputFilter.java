/*
 * InputFilter that builds the full text an edit would produce and lets the subclass approve or
 * reject it as a whole. A rejected edit leaves the field unchanged.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.text.InputFilter;
import android.text.Spanned;

abstract class ValidatingInputFilter implements InputFilter {
  protected abstract boolean accepts(String str);

  @Override
  public CharSequence filter(CharSequence source,
                             int start,
                             int end,
                             Spanned dest,
                             int dstart,
                             int dend) {
    String prevPart = dest.subSequence(0, dstart).toString();
    String newPart = source.subSequence(start, end).toString();
    String postPart = dest.subSequence(dend, dest.length()).toString();

    // Returning null keeps the proposed change. Returning the replaced span of dest restores the
    // old text, which undoes both insertions and deletions. Example: typing "x" at the end of "ab"
    // tests "abx".
    if (accepts(prevPart.concat(newPart).concat(postPart))) {
      return null;
    }
    return dest.subSequence(dstart, dend);
  }
}
