/*
 * Callback that receives an integer error code and a raw list of error details.
 */
package jp.co.beltelio.prt.PrintUtil;

import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public interface ResultCallback
{

    void onResult(Integer errorCode, ArrayList errorInfo);
}
