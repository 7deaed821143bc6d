/*
 * Holds the outcome of one HTTP request: either a status code and body, or only a failure reason
 * with an optional exception. The status-code constructor derives the failure reason itself, null
 * for any 2xx code and a text from a fixed table otherwise. A null failureReason() therefore marks
 * success for responses built from a status code.
 */
package moral;

import android.util.SparseArray;

// HTTP応答の詳細な情報を示すデータです。
class CHTTPResponse
{
    // -------------------------------------------------------------------------
    // 静的フィールド
    // -------------------------------------------------------------------------
    
    private static final SparseArray HTTP_STATUS_REASON_MAP = new SparseArray();
    
    static {
        // These texts cover the listed status codes only; any other non-2xx code gets the generic
        // reason.
        HTTP_STATUS_REASON_MAP.put(400, "Some invalid parameters were specified.");
        HTTP_STATUS_REASON_MAP.put(401, "The authorization failed.");
        HTTP_STATUS_REASON_MAP.put(404, "The target component is not found.");
        HTTP_STATUS_REASON_MAP.put(500, "An internal server error occurred.");
        HTTP_STATUS_REASON_MAP.put(503, "The operation is not available temporarily.");
        HTTP_STATUS_REASON_MAP.put(501, "The operation is not supported on the device.");
    }
    
    // -------------------------------------------------------------------------
    // フィールド
    // -------------------------------------------------------------------------
    
    private int mStatusCode;
    /**
     * The body and exception stay null, and mStatusCode stays 0, in the constructors that do not
     * set them.
     */
    private String mMessageBody;
    private final String mFailureReason;
    private Exception mException;
    
    // -------------------------------------------------------------------------
    // 生成 / 破棄
    // -------------------------------------------------------------------------
    
    CHTTPResponse(int statusCode, String messageBody)
    {
        mStatusCode = statusCode;
        mMessageBody = messageBody;
        mFailureReason = toFailureReason(statusCode);
    }
    
    CHTTPResponse(String failureReason)
    {
        // Only the reason is set, so statusCode() returns 0 for this response.
        mFailureReason = failureReason;
    }
    
    CHTTPResponse(String failureReason, Exception exception)
    {
        mFailureReason = failureReason;
        mException = exception;
    }
    
    // -------------------------------------------------------------------------
    // 内部向けクラスメソッド
    // -------------------------------------------------------------------------
    
    // HTTPステータスコードから失敗の理由を返します。
    private static String toFailureReason(int statusCode)
    {
        // The 2xx range counts as success. For example, 204 gives null, 404 gives the not-found
        // text, and 418 falls back to the generic reason.
        if (200 <= statusCode && statusCode < 300) {
            CLog.v("HTTP status code : " + statusCode);
            return null;
        } else {
            CLog.e("HTTP status code : " + statusCode);
            String reason = (String)HTTP_STATUS_REASON_MAP.get(statusCode);
            return (reason != null ? reason :
                "The operation failed by an unexpected reason.");
        }
    }
    
    // -------------------------------------------------------------------------
    // 内部向け公開メソッド
    // -------------------------------------------------------------------------
    
    Exception exception()
    {
        return mException;
    }
    
    String failureReason()
    {
        return mFailureReason;
    }
    
    String messageBody()
    {
        return mMessageBody;
    }
    
    int statusCode()
    {
        return mStatusCode;
    }
}
