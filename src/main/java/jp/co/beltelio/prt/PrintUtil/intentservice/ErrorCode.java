/*
 * Result codes reported with progress, each with a fixed integer returned by getId: -1 ends job
 * reception, 0 means no error, and 1 to 6 cover file, settings, cancel, connection, print and
 * unknown failures.
 */
package jp.co.beltelio.prt.PrintUtil.intentservice;

/**
 * プログレス時に返却するエラーコードです。
 *
 */
public enum ErrorCode {
	/**
	 * 印刷ジョブの受入を完了させます。
	 */
	COMPLETE_JOB_RECEPTION(-1),
	/**
	 * エラー無し
	 */
    NO_ERROR(0),
    /**
     * 印字対象ファイル不正エラー
     */
    FILE_ERROR(1),
    /**
     * 設定エラー<br>
     * 印刷条件他、設定項目が不正な場合に発生します。
     */
    SETTINGS_ERROR(2),
    /**
     * キャンセル
     */
    CANCELLED(3),
    /**
     * 接続エラー
     */
    CONNECTION_ERROR(4),
    /**
     * 印刷エラー
     */
    PRINT_ERROR(5),
    /**
     * その他エラー
     */
    UNKNOWN_ERROR(6),
    ;

    private final int id;

	ErrorCode(int code) {
		this.id = code;
	}

    /**
     * エラーコードを取得します。
     *
     * @return エラーID
     */
	public int getId() {
		return this.id;
	}
}
