package jp.co.beltelio.prt.PrintUtil.Printing;

/**
 * 印刷のエラーコードを表す列挙型です。
 */
public enum PrintError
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
     * 印刷に失敗しました。
     */
    print_failed,

    /**
     * ご使用のプリンターはDocuWorks文書を直接印刷できません。
     */
    docuworks_not_supported,

    /**
     * 印刷パラメータが無効です。
     */
    illegal_print_parameter,

    /**
     * 印刷データの作成に失敗しました。
     */
    draw_physical_page_failed,
}
