package jp.co.beltelio.prt.PrintUtil.Printing;

/**
 * 印刷結果を受け取るリスナーです。
 *
 */
public interface PrintResultListener {

    /**
     * 印刷結果を受け取ります。
     * @param resultCode 印刷の結果を表す列挙子。
     */
    void onPrintResult(PrintError resultCode);
}
