package jp.co.beltelio.printlib;

/**
 * Result codes from doPrint, passed to the end listener.
 */
public enum PrintController$Error {
	no_error,			// エラー無し
	err_file_io,		// ファイルI/Oエラー
	invalid_source_file,// ソースファイルが不正
	resolve_address_failed,	// アドレス解決に失敗
	printer_not_responded,	// 対プリンター接続に失敗
	print_failed,				// データの送出など、印刷処理中にエラー発生
	illegal_print_parameter;	// 不正な印刷パラメータ
}
