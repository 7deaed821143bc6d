package jp.co.beltelio.prt.PrintUtil;

/**
 * Called once the work it is registered for has completed.
 */
public interface CompletionListener {

    /**
     * Called on completion.
     */
    void onCompleted();
}
