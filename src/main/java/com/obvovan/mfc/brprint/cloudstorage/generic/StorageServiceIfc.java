package com.obvovan.mfc.brprint.cloudstorage.generic;

import android.app.Activity;

/**
 * @class StorageServiceIfc
 * @brief Defines the ingreface functions For object storage server.
 */
public interface StorageServiceIfc {

    /**
     * Result codes returned by the int methods below. Success is 0, and a cloud-side failure is
     * negative.
     */
    int RES_OK = 0;
    int RES_CLOUD_DEAL_ERROR = -1;
    /**
     * Codes 1 to 3 are small positive values. The 9x and 2xxx codes below are kept apart from
     * these, and from each other, so callers can compare by exact value.
     */
    int RES_IOEXCEPTION = 1;
    int RES_FILENOTFOUNDEXCEPTION = 2;
    int RES_ERRORPATH = 3;
    /**
     * String constants are compared against error message text, not against result codes.
     */
    String RES_TIMED_OUT = "timed out";
    String RES_RESOURCE_NOT_FOUND = "resource_not_found";
    /**
     * This text is treated as an account or token failure rather than a network failure.
     */
    String RES_ONEDRIVE_ACCOUNT_ERROR_CODE = "invalid_grant";

    /**
     * Messages in this group mark a connectivity problem. They are matched against exception
     * message text, so they must stay byte-for-byte identical to the text that is received.
     */
    String RES_ONEDRIVE_INTERNET_CODE1 = "SSL handshake timed out";
    String RES_ONEDRIVE_INTERNET_CODE2 = "Unable to resolve host \"login.live.com\": No address associated with hostname";
    String RES_ONEDRIVE_INTERNET_CODE3 = "Connection to https://login.live.com refused";
    String RES_ONEDRIVE_INTERNET_CODE4 = "Unable to resolve host \"apis.live.net\": No address associated with hostname";
    String RES_ONEDRIVE_INTERNET_CODE5 = "The URL could not be found.";
    String RES_ONEDRIVE_INTERNET_CODE6 = "The connection to the server was unsuccessful.";
    String RES_ONEDRIVE_INTERNET_CODE7 = "Couldn't find the URL.";
    String RES_ONEDRIVE_INTERNET_CODE8 = "An error occured while communicating with the server during the operation. Please try again later.";
    String RES_ONEDRIVE_INTERNET_CODE9 = "The connection to the server timed out.";
    /**
     * Localized variants are listed because the message text depends on the device language.
     * Adding a language means adding its exact strings here.
     */
    String RES_ONEDRIVE_INTERNET_CODE10 = "URLが見つかりませんでした。";
    String RES_ONEDRIVE_INTERNET_CODE11 = "URL が見つかりません。";
    String RES_ONEDRIVE_INTERNET_CODE12 = "サーバーへの接続がタイムアウトになりました。";
    String RES_ONEDRIVE_INTERNET_CODE13 = "サーバーへの接続に失敗しました。";
    String RES_ONEDRIVE_INTERNET_CODE14 = "安全な接続を確立できませんでした。";
    /**
     * These net:: codes appear as error text in place of a translated message.
     */
    String RES_ONEDRIVE_INTERNET_CODE15 = "net::ERR_NAME_NOT_RESOLVED";
    String RES_ONEDRIVE_INTERNET_CODE16 = "net::ERR_ADDRESS_UNREACHABLE";
    String RES_ONEDRIVE_INTERNET_CODE17 = "net::ERR_CONNECTION_REFUSED";
    String RES_ONEDRIVE_INTERNET_CODE18 = "net::ERR_CONNECTION_TIMED_OUT";
    String RES_ONEDRIVE_INTERNET_CODE19 = "net::ERR_SOCKET_NOT_CONNECTED";
    String RES_ONEDRIVE_INTERNET_CODE20 = "net::ERR_CONNECTION_RESET";
    String RES_ONEDRIVE_INTERNET_CODE21 = "net::ERR_TIMED_OUT";
    String RES_ONEDRIVE_INTERNET_CODE22 = "找不到该网址。";
    String RES_ONEDRIVE_INTERNET_CODE23 = "无法连接到服务器。";
    String RES_ONEDRIVE_INTERNET_CODE24 = "无法建立安全连接。";
    String RES_ONEDRIVE_INTERNET_CODE25 = "与服务器的连接超时。";

    /**
     * Codes 95 to 97 sit below the 2000 range. They must not collide with codes 1 to 3 or with the
     * 2000 range.
     */
    int RES_APP_ERROR = 96;
    int RES_FOLDER_ERROR = 95;
    /**
     * Stop codes differ by operation: listing uses 2001 and download uses 97.
     */
    int RES_STOP_LIST = 2001;
    int RES_STOP_DOWN = 97;
    int RES_INTERNET_ERROR = 2002;
    /**
     * The 2000 range covers login cancel, network failure and Evernote-specific errors, numbered
     * consecutively from 2000 to 2007.
     */
    int RES_CANCEL_LOGIN = 2000;
    int RES_EVERNOTE_ACCOUNT_ERROR = 2003;
    int RES_EVERNOTE_RATE_LIMITS = 2004;
    int RES_EVERNOTE_DOWNLOAD_ERROR = 2005;
    int RES_EVERNTOE_RESOURCES_NOTE_FOUND = 2006;
    int RES_EVERNOTE_INTERNAL_ERROR = 2007;

    /**
     * @brief Determines whether the set of keys was successfully authorized.
     * @param key
     * @param secret
     * @param activity
     * @return successfully authorized: Return true. failed: Return false.
     */
    boolean isHasAuthed(String key, String secret, Activity activity);

    /**
     * @brief Call when the set of keys were successfully authorized.
     */
    void finishAuthentication();

    /**
     * @brief  Determines whether the authorization was successful.
     * @return successfully authorized: Return true. failed: Return false.
     */
    boolean isSuccessAuthentication();

    /**
     * @brief Get authorized account information.
     */
    void getAccountInfo();

    /**
     * @brief List the files of a directory.
     * @param path
     * @return Result code
     */
    int listDirectory(String path);

    /**
     * @brief List the files of a directory, starting at an offset.
     * @param path
     * @param offset
     * @return Result code
     */
    int listDirectoryByOffset(String path, int offset);

    /**
     * @brief Get thumbnail.
     * @param remotePath
     * @param localPath
     * @return Result code
     */
    int getThumbnail(String remotePath, String localPath);

    /**
     * @brief Download files.
     * @param remotePath
     * @param localPath
     * @return Result code
     */
    int download(String remotePath, String localPath);

    /**
     * @brief Upload files.
     * @param localPath
     * @param remotePath
     * @return Result code
     */
    int upload(String localPath, String remotePath);

    /**
     * @brief Search.
     * @param remotePath
     * @param query
     * @return Result code
     */
    int search(String remotePath, String query);

    /**
     * @brief Set callback.
     * @param callback
     */
    void setCallback(StorageServiceCallbackIfc callback);

    /**
     * @brief Log out.
     */
    void logout(Activity activity);

    /**
     * @brief Stop upload.
     */
    void stopUpload();

    /**
     * @brief Stop download.
     */
    void stopDownload();

    /**
     * @brief Stop search.
     */
    void stopSearch();

    /**
     * @brief Stop listing a directory.
     */
    void stopListDirectory();

    /**
     * @brief Start authorization with the set of keys.
     */
    void startAuthentication(String key, String secret, Activity activity);

    /**
     * @brief Get the total count of entries.
     */
    int getTotalCount(String remotePath);
}
