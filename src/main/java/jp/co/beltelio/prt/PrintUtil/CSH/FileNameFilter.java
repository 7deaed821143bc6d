/*
 * Input filter that strips the characters " * / : < > ? \ and | from typed or pasted text. When
 * any of them is present, the stripped string replaces the input, e.g. typing "a/b?" inserts "ab".
 * When none is found, the original source object is returned, which keeps its spans.
 */
package jp.co.beltelio.prt.PrintUtil.CSH;

import android.text.InputFilter;
import android.text.Spanned;

class FileNameFilter implements InputFilter {
    final CloudServiceHubActivity activity;
    FileNameFilter(CloudServiceHubActivity activity) {
        this.activity = activity;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dst, int dstart, int dend) {
        // 以下の文字列に引っ掛かった場合は、文字列を削除
        String srcString = source.toString();
        // Each check runs on the result of the one before it, so several different forbidden
        // characters in one input are all removed.
        if (srcString.contains("\"")) {
            srcString = srcString.replace("\"", "");
            source = srcString;
        }
        if (srcString.contains("*")) {
            srcString = srcString.replace("*", "");
            source = srcString;
        }
        if (srcString.contains("/")) {
            srcString = srcString.replace("/","");
            source = srcString;
        }
        if (srcString.contains(":")) {
            srcString = srcString.replace(":","");
            source = srcString;
        }
        if (srcString.contains("<")) {
            srcString = srcString.replace("<","");
            source = srcString;
        }
        if (srcString.contains(">")) {
            srcString = srcString.replace(">","");
            source = srcString;
        }
        if (srcString.contains("?")) {
            srcString = srcString.replace("?","");
            source = srcString;
        }
        if (srcString.contains("\\")) {
            srcString = srcString.replace("\\","");
            source = srcString;
        }
        if (srcString.contains("|")) {
            srcString = srcString.replace("|","");
            source = srcString;
        }
        return source;
    }
}
