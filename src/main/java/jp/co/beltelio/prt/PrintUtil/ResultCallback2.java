package jp.co.beltelio.prt.PrintUtil;

/**
 * Interface for asynchronous callback.
 */
public interface ResultCallback2 {
    /**
     * Asynchronous callback interface.
     * @param previewDrawer Result data of {@link PreviewDrawer}
     */
    public void onResult(PreviewDrawer previewDrawer);
}
