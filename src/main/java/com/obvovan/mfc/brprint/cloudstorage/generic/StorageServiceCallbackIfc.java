package com.obvovan.mfc.brprint.cloudstorage.generic;

import java.io.File;
import java.util.List;

/**
 * @class StorageServiceCallbackIfc
 * @brief Defines the callback functions For object storage server.
 */
public interface StorageServiceCallbackIfc {

    /**
     * @brief Callback when authorized, account information obtained.
     * @param userID User id
     */
    public void onGetAccountInfo(String userID);

    /**
     * @brief Callback if failed to get authorized account information.
     * @param error Error info
     */
    public void onGetAccountInfoFailed(Exception error);

    /**
     * @brief Callback if files lisited.
     * @param list Files info
     */
    public void onListing(List list);

    /**
     * @brief Callback if failed to list files.
     * @param error Error info
     */
    public void onListingFailed(Exception error);

    /**
     * @brief Callback if thumbnail was obtained.
     * @param file Thumbnail file
     */
    public void onGetThumbnail(File file);

    /**
     * @brief Callback If pFailed to get thumbnail.
     * @param error Error info
     */
    public void onGetThumbnailFailed(Exception error);

    /**
     * @brief Callback if files was downloaded.
     */
    public void onDownload();

    /**
     * @brief ailed to download files.
     * @param error Error info
     */
    public void onDownloadFailed(Exception error);

    /**
     * @brief Callback if files was uploaded.
     */
    public void onUpload();

    /**
     * @brief Callback if failed to upload files.
     * @param error Error info
     */
    public void onUploadFailed(Exception error);

    /**
     * @brief Callback if files were searched.
     * @param list Search results
     */
    public void onSearch(List list);

    /**
     * @brief Callback if failed to search.
     * @param error Error info
     */
    public void onSearchFailed(Exception error);

    /**
     * @brief Callback when logged out.
     */
    public void onLogout();

    /**
     * @brief Callback if an operation failed.
     * @param error Error code
     */
    public void onExceptionFailed(int error);
}
