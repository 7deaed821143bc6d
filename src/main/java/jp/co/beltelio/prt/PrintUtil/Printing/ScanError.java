package jp.co.beltelio.prt.PrintUtil.Printing;

/**
 * スキャンのエラーコードを表す列挙型です。
 */
public enum ScanError
{
    /**
     * エラーなし。
     */
    no_error,

    /**
     * プリンターが選択されていない状態です。
     */
    no_printer_selected,

    /**
     * プリンター検索に失敗しました。
     */
    resolve_address_failed,

    /**
     * プリンターが応答しません。
     */
    printer_not_responded,

    /**
     * 当機能はご使用のプリンターではサポートされていません。
     */
    scan_not_supported,

    /**
     * デバイスの接続に失敗しました。
     */
    scan_fail_to_connect,

    /**
     * スキャンに失敗しました。
     */
    scan_failed,

    /**
     * スキャンがキャンセルされました。
     */
    scan_canceled,

    /**
     * スキャンが応答しません。
     */
    scan_Timeout,

    /**
     * スキャン処理が動作中です。
     */
    scan_processing,

    /**
     * スキャンはDocuWorks未対応です。
     */
    scan_xdw_not_supported,

    /**
     * スキャンパラメータが無効です。
     */
    scan_illegal_parameter,
}
