package moral;

/**
 * 1つのスキャナから取得されるステータスを受け取るリスナ、SDK内部のIScannerが実装する
 * 
 */
public interface IStatusListener {

	/**
	 * スキャンの開始が始まったことを表す。
	 * 
	 * @param jobId ジョブID
	 */
	void onStarted(int jobId);

	/**
	 * スキャンが一時停止したことを表す。
	 * 
	 * @param jobId ジョブID
	 * @param causeId 一時停止の原因、SDKの原因ID
	 * <ul>
	 * <li>JP_ERROR_CHUTE_PAPER_FULL
	 * <li>EN_ERROR_CHUTE_PAPER_FULL
	 * <li>FR_ERROR_CHUTE_PAPER_FULL
	 * <li>ES_ERROR_CHUTE_PAPER_FULL
	 * <li>EN_ERROR_FOREIGN_OBJECT
	 * <li>FR_ERROR_FOREIGN_OBJECT
	 * <li>EN_ERROR_ITEM_TOO_SHORT
	 * <li>FR_ERROR_ITEM_TOO_SHORT
	 * <li>EN_ERROR_REMOVE_DOCUMENT
	 * <li>FR_ERROR_REMOVE_DOCUMENT
	 * <li>EN_ERROR_RETRY
	 * <li>FR_ERROR_RETRY
	 * <li>EN_ERROR_UNKNOWN_ERROR3_218_XXXX
	 * <li>FR_ERROR_UNKNOWN_ERROR3_218_XXXX
	 * <li>EN_ERROR_SIZE_MISMATCH
	 * <li>FR_ERROR_SIZE_MISMATCH
	 * <li>EN_ERROR_SIZE_MISMATCH_EDGE
	 * <li>EN_ERROR_SIZE_MISMATCH_C
	 * <li>FR_ERROR_SIZE_MISMATCH_EDGE
	 * <li>FR_ERROR_SIZE_MISMATCH_C
	 * <li>EN_ERROR_SIZE_MISMATCH_FOLDER_size
	 * <li>FR_ERROR_SIZE_MISMATCH_FOLDER_size
	 * <li>JP_ERROR_SIZE_MISMATCH_FOLDER_size
	 * <li>EN_ERROR_SIZE_MISMATCH_long
	 * <li>FR_ERROR_SIZE_MISMATCH_long
	 * <li>EN_ERROR_SIZE_MISMATCH_REDUCE
	 * <li>FR_ERROR_SIZE_MISMATCH_REDUCE
	 * <li>JP_ERROR_SIZE_MISMATCH_REDUCE
	 * <li>EN_ERROR_SIZE_MISMATCH_short
	 * <li>FR_ERROR_SIZE_MISMATCH_short
	 * <li>EN_ERROR_SIZE_MISMATCH_W
	 * <li>FR_ERROR_SIZE_MISMATCH_W
	 * </ul>
	 */
	void onPaused(int jobId, String causeId);

	/**
	 * 一時停止しているスキャンが再開されたことを表す。
	 * 
	 * @param jobId ジョブID
	 */
	void onResumed(int jobId);

	/**
	 * スキャンが完了したことを表す。<br>
	 * 
	 * スキャンが完了しても、原稿ファイルを Scanner
	 * から本装置に送信する処理は、本メソッドが呼び出された後で行われる。<br>
	 * ファイルを取得したい場合は、{@link Document#getFile(String, IFileListener)
	 * Document.getFile(String, IFileListener)}を使う。
	 * 
	 * @param jobId ジョブID
	 */
	void onCompleted(int jobId);

	/**
	 * スキャンが失敗したことを表す。
	 * <p>
	 * 本メソッドが呼び出された後はonCompletedは呼び出されない。
	 * 
	 * @param jobId ジョブID
	 * @param errorCode エラーコード
	 * <ul>
	 * <li>COMP_INTERNAL_ERROR
	 * <li>COMP_PARSER_ERROR
	 * <li>COMP_CAPABILITY_ERROR
	 * <li>COMP_CONF_ERROR
	 * <li>COMP_TELECOM_ERROR
	 * <li>SYS_SCANNER_POWER_OFF
	 * <li>SYS_SCANNER_ONLINE
	 * <li>SYS_SCANNER_SLEEP
	 * <li>DATA_TYPE_ERROR
	 * <li>PARAMETER_ERROR
	 * <li>AUTH_ERROR
	 * <li>IO_ERROR
	 * <li>JP_ERROR_DOCUMENT_TOO_LONG_AFTER_REDUCE
	 * <li>FR_ERROR_DOCUMENT_TOO_LONG_AFTER_REDUCE
	 * <li>EN_ERROR_DUPLEX_GARBLE
	 * <li>FR_ERROR_DUPLEX_GARBLE
	 * <li>DE_ERROR_URL_ERROR
	 * <li>EN_ERROR_TIMEOUT
	 * <li>FR_ERROR_TIMEOUT
	 * <li>EN_ERROR_TRAY_PAPER_FULL
	 * <li>ES_ERROR_TRAY_PAPER_FULL
	 * <li>FR_ERROR_TRAY_PAPER_FULL
	 * <li>NOT_INITIALIZED
	 * <li>COM_ERROR
	 * <li>MORAL
	 * <li>CTRLSTAT_Device_010100_E01
	 * <li>CTRLSTAT_Device_010100_E02
	 * <li>CTRLSTAT_Device_010200_E01
	 * <li>CTRLSTAT_Device_010200_E02
	 * <li>CTRLSTAT_Device_010200_E03
	 * <li>CTRLSTAT_Device_010200_E04
	 * <li>CTRLSTAT_Device_010200_E05
	 * <li>CTRLSTAT_Device_010200_E06
	 * <li>CTRLSTAT_Device_010200_E07
	 * <li>CTRLSTAT_Device_010200_E08
	 * <li>CTRLSTAT_Device_010200_E09
	 * <li>CTRLSTAT_Device_010200_E10
	 * <li>CTRLSTAT_Device_010200_E11
	 * <li>CTRLSTAT_Device_010200_E12
	 * <li>CTRLSTAT_Device_010200_E13
	 * <li>CTRLSTAT_Device_010200_E14
	 * <li>CTRLSTAT_Device_010300_E01
	 * <li>CTRLSTAT_Device_010400_E01
	 * <li>CTRLSTAT_Device_010400_E02
	 * <li>CTRLSTAT_Device_010500_E01
	 * <li>CTRLSTAT_Device_010500_E02
	 * <li>CTRLSTAT_Device_010600_E01
	 * <li>CTRLSTAT_Device_010600_E02
	 * <li>CTRLSTAT_Device_020100_E01
	 * <li>CTRLSTAT_Device_020100_E02
	 * <li>CTRLSTAT_Device_020200_E01
	 * <li>CTRLSTAT_Device_020200_E02
	 * <li>CTRLSTAT_Device_020200_E03
	 * <li>CTRLSTAT_Device_020200_E04
	 * <li>CTRLSTAT_Device_020200_E05
	 * <li>CTRLSTAT_Device_020200_E06
	 * <li>CTRLSTAT_Device_020200_E07
	 * <li>CTRLSTAT_Device_020200_E09
	 * <li>CTRLSTAT_Device_020200_E09_01
	 * <li>CTRLSTAT_Device_020200_E09_02
	 * <li>CTRLSTAT_Device_020200_E10
	 * <li>CTRLSTAT_Device_020200_E11
	 * <li>CTRLSTAT_Device_020200_E12
	 * <li>CTRLSTAT_Device_020200_E13
	 * <li>CTRLSTAT_Device_020200_E14
	 * <li>CTRLSTAT_Device_020200_E15
	 * <li>CTRLSTAT_Device_020200_E17
	 * <li>CTRLSTAT_Device_030100_E01
	 * <li>CTRLSTAT_Device_030200_E01
	 * <li>CTRLSTAT_Device_030300_E01
	 * <li>CTRLSTAT_Device_030400_E01
	 * <li>CTRLSTAT_Device_030500_E01
	 * <li>CTRLSTAT_Device_050300_E01
	 * <li>CTRLSTAT_Device_050300_E02
	 * <li>CTRLSTAT_Device_050300_E03
	 * <li>CTRLSTAT_Device_050300_E04
	 * <li>CTRLSTAT_Device_050300_E05
	 * <li>CTRLSTAT_Device_050300_E06
	 * <li>CTRLSTAT_Device_050400_E01
	 * <li>CTRLSTAT_Device_050400_E02
	 * <li>CTRLSTAT_Device_050400_E03
	 * <li>CTRLSTAT_Device_050400_E04
	 * <li>CTRLSTAT_Device_050400_E05
	 * <li>CTRLSTAT_Device_050400_E06
	 * <li>CTRLSTAT_Device_050500_E01
	 * <li>CTRLSTAT_Device_050500_E02
	 * <li>CTRLSTAT_Device_050500_E03
	 * <li>CTRLSTAT_Device_050500_E04
	 * <li>CTRLSTAT_Device_050500_E05
	 * <li>CTRLSTAT_Device_050500_E06
	 * <li>CTRLSTAT_Device_060100_E01
	 * <li>CTRLSTAT_Device_060100_E02
	 * <li>CTRLSTAT_Device_060200_E01
	 * <li>CTRLSTAT_Device_060200_E02
	 * <li>CTRLSTAT_Customer_010100_E01
	 * <li>CTRLSTAT_Customer_010100_E02
	 * </ul>
	 */
	void onFailed(int jobId, String errorCode);
	
	/**
	 * スキャンが中断したことを表す。<br>
	 * 本メソッドが呼び出された後はonCompletedは呼び出されない。
	 * 
	 * @param jobId ジョブID
	 * @param reason 中断の理由
	 * <ul>
	 * <li>JP_ERROR_ITEM_TOO_SHORT
	 * <li>EN_ERROR_ITEM_TOO_SHORT
	 * <li>FR_ERROR_ITEM_TOO_SHORT
	 * <li>EN_ERROR_REMOVE_DOCUMENT
	 * <li>FR_ERROR_REMOVE_DOCUMENT
	 * <li>EN_ERROR_RETRY
	 * <li>FR_ERROR_RETRY
	 * <li>JP_ERROR_DOCUMENT_TOO_LONG_AFTER_REDUCE
	 * <li>EN_ERROR_TRAY_PAPER_FULL
	 * <li>FR_ERROR_TRAY_PAPER_FULL
	 * <li>ES_ERROR_TRAY_PAPER_FULL
	 * <li>EN_ERROR_UNKNOWN_ERROR3_218_XXXX
	 * <li>FR_ERROR_UNKNOWN_ERROR3_218_XXXX
	 * <li>EN_ERROR_SIZE_MISMATCH
	 * <li>FR_ERROR_SIZE_MISMATCH
	 * <li>EN_ERROR_SIZE_MISMATCH_EDGE
	 * <li>FR_ERROR_SIZE_MISMATCH_EDGE
	 * <li>EN_ERROR_SIZE_MISMATCH_C
	 * <li>FR_ERROR_SIZE_MISMATCH_C
	 * <li>EN_ERROR_SIZE_MISMATCH_FOLDER_size
	 * <li>FR_ERROR_SIZE_MISMATCH_FOLDER_size
	 * <li>JP_ERROR_SIZE_MISMATCH_FOLDER_size
	 * <li>EN_ERROR_SIZE_MISMATCH_long
	 * <li>FR_ERROR_SIZE_MISMATCH_long
	 * <li>EN_ERROR_SIZE_MISMATCH_REDUCE
	 * <li>FR_ERROR_SIZE_MISMATCH_REDUCE
	 * <li>JP_ERROR_SIZE_MISMATCH_REDUCE
	 * <li>EN_ERROR_SIZE_MISMATCH_short
	 * <li>FR_ERROR_SIZE_MISMATCH_short
	 * <li>EN_ERROR_SIZE_MISMATCH_W
	 * <li>FR_ERROR_SIZE_MISMATCH_W
	 * </ul>
	 */
	void onAborted(int jobId, String reason);
}
