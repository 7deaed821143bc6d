package jp.co.beltelio.prt.PrintUtil;

/**
 * 接続状態
 */
enum ConnectionStatus {
    P2P_STATUS_CONNECTED              //接続できた(Android端末でIPアドレスとれた場合)
    ,P2P_STATUS_DISCONNECTED          //接続していない
    ,P2P_STATUS_INVITING               //接続要求中
    ,P2P_STATUS_CONNECTION_FAILED      //接続に失敗
    ,P2P_STATUS_CONNECTION_FAILED_GO //接続できたけどAndroid端末がGroup Ownerだったため接続できずReset
    ,P2P_STATUS_CONNECTION_FAILED_TIMEOUT //タイムアウト
    ,P2P_STATUS_CONNECTION_CANCELLED //接続キャンセル
    ,P2P_STATUS_P2P_UNAVAILABLE       //P2Pが無効になった
}
