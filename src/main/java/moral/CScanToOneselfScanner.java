/*
 * Scans into local storage. The plugin writes raw pages into a temporary directory owned by a
 * CScannedFileFormatConverter, and each stored page is converted into the requested format in the
 * user's output directory. Control runs from scan to the plugin's onFileStored, then to the
 * converter, then to onFileConverted (listener told on the main thread) and finally
 * onFileConvertionCompleted; the plugin's onCompleted, onAborted or onFailed marks its job
 * finished. mConverter, mConverting, mPluginJobFinished and mFailureReason are shared by these
 * callbacks and cancel and are changed under the object lock, while listener calls are made
 * outside it. The first failure reason recorded is kept.
 */
package moral;

import android.os.Build;

import java.util.List;

class CScanToOneselfScanner extends CAbstractScanner implements CScannedFileFormatConverter$IScannedFilesConverterDelegete {
    /**
     * Created for each scan in scan and set back to null by clearField.
     */
    private CScannedFileFormatConverter mConverter;
    /**
     * Set when a stored page is handed to the converter, and cleared on conversion completion,
     * conversion failure, cancel or a recorded failure.
     */
    private boolean mConverting;

    CScanToOneselfScanner(IPluginScanner pluginScanner,
                          String destination) {
        super(destination, pluginScanner);
    }

    /**
     * 外部スキャナ完了処理
     *
     * @param failureReason 失敗の場合の失敗理由、成功時は null。
     */
    private void onFinished(String failureReason) {
        synchronized (this) {
            mPluginJobFinished = true;
            // On the first failure any running conversions are dropped; the converter is closed in
            // every case.
            if (mFailureReason == null) {
                mFailureReason = failureReason;
                mConverter.cancelAll();
                mConverting = false;
            }
            mConverter.close();
        }
        notifyListenerScanEnd();
    }

    @Override
    public boolean cancel(int sequenceId) {
        boolean needToRegard;
        synchronized (this) {
            if (!prepareCancel(sequenceId)) {
                return false;
            }
            if (mFailureReason == null) {
                // 失敗していない時だけキャンセルする
                mConverter.cancelAll();
                mConverting = false;
            }
            // If the plugin job has already ended, the end is reported locally instead of asking
            // the plugin to cancel.
            needToRegard = mPluginJobFinished;
        }
        if (needToRegard) {
            notifyListenerScanEnd();
        } else {
            if (!mPluginScanner.cancel(sequenceId)) {
                CLog.e("Failed to cancel.");
                return false;
            }
        }
        return true;
    }

    @Override
    synchronized void clearField() {
        // Clears the converter state along with the base fields, so the next scan starts without a
        // leftover converter.
        super.clearField();
        mConverter = null;
        mConverting = false;
    }

    @Override
    public void onAborted(int sequenceId, String detailedReason) {
        onFinished(detailedReason);
    }

    @Override
    public void onCompleted(int sequenceId) {
        boolean needNotifyScanEnd = false;
        synchronized (this) {
            mPluginJobFinished = true;
            // If no conversion is running, the end is reported now, and the no-content reason is
            // recorded unless a failure came first; otherwise the end is left to
            // onFileConvertionCompleted or onFileConvertionFailed.
            if (!mConverting) {
                if (mFailureReason == null) {
                    // ファイルがない
                    mFailureReason = "There is no content on the device.";
                }
                needNotifyScanEnd = true;
            }
            mConverter.close();
        }
        if (needNotifyScanEnd) {
            notifyListenerScanEnd();
        }
    }

    @Override
    public void onFailed(int sequenceId, String detailedReason) {
        onFinished(detailedReason);
    }

    @Override
    public void onFileConverted(final List<String> changedFilePaths) {
        // ファイル格納の通知はメインスレッドで行う
        CMainThreadExecutor.instance().execute(() -> {
            int sequenceId;
            IScanStatusListener statusListener;
            // The sequence id and listener are copied under the lock, and the listener is then
            // called outside it, once for each converted path.
            synchronized (this) {
                if (mFailureReason != null) {
                    // 失敗済みのため変換後のファイルは削除する
                    CStorageManager.removeFileAsync(changedFilePaths);
                    return;
                }
                sequenceId = mSequenceId;
                statusListener = mStatusListener;
                if (statusListener == null) {
                    return;
                }
            }
            for (String filePath : changedFilePaths) {
                statusListener.onFileStored(sequenceId, filePath);
            }
        });
    }

    @Override
    public void onFileConvertionCompleted() {
        synchronized (this) {
            mConverting = false;
        }
        notifyListenerScanEnd();
    }

    @Override
    public void onFileConvertionFailed(String detailedReason) {
        boolean needToRegard;
        boolean cancelReserved;
        int sequenceId;
        synchronized (this) {
            if (mFailureReason == null) {
                mFailureReason = detailedReason;
            }
            mConverting = false;
            // A conversion failure stops the whole job: if the plugin has finished, the end is
            // reported now; if it is still running and no cancel was already requested, the plugin
            // job is cancelled.
            needToRegard = mPluginJobFinished;
            cancelReserved = mCancelReserved;
            sequenceId = mSequenceId;
        }
        if (needToRegard) {
            notifyListenerScanEnd();
        } else if (!cancelReserved && !mPluginScanner.cancel(sequenceId)) {
            CLog.e("Failed to cancel.");
        }
    }

    @Override
    public synchronized void onFileStored(int sequenceId, String fullPath, String extensionName) {
        // After a failure, further pages are ignored; otherwise the page goes to the converter.
        if (mFailureReason != null) {
            return;
        }
        mConverter.convert(fullPath, extensionName);
        mConverting = true;
    }

    @Override
    public int scan(IScanParameters parameters, IScanStatusListener statusListener) {
        throw new UnsupportedOperationException("call method with parameter : fileTransferTimeout.");
    }

    @Override
    public int scan(IScanParameters parameters, IScanStatusListener statusListener, long fileTransferTimeout) {
        int seq;
        CScanParameters scanParameters;
        synchronized (this) {
            scanParameters = prepareScan(parameters, statusListener);
            if (scanParameters == null) {
                return 0;
            }
            // The timeout must lie between 5 and 3600 inclusive; 4 or 3601 throws
            // IllegalArgumentException.
            if (fileTransferTimeout < 5 || 3600 < fileTransferTimeout) {
                CLog.e("Parameter value is out of range.");
                throw new IllegalArgumentException("Parameter value is out of range.");
            }
            String fileFormat = scanParameters.fileFormat();
            String outputDirectory = scanParameters.fileStoragePath();
            String documentName = scanParameters.documentName();
            // A missing or empty name is replaced by the current time formatted for the locale.
            if (documentName == null || documentName.length() == 0) {
                documentName = CLocaleTimeDateFormat.formatCurrentTime();
            }
            if (!CScanFileManager.validateFilePath(outputDirectory, documentName, fileFormat)) {
                CLog.e("The same name document already exists.");
                return 0;
            }
            CScannedFileFormatConverter converter = new CScannedFileFormatConverter(fileFormat, outputDirectory, documentName, this);
            converter.initialize();
            // The plugin must store its pages in the converter's temporary directory, so the scan
            // is refused if that directory could not be created; the parameters are then pointed
            // at it, and the real output directory stays only in the converter.
            if (converter.temporaryDirectory() == null) {
                CLog.e("Failed to create temporary directory.");
                return 0;
            }
            scanParameters.setFileStoragePath(converter.temporaryDirectory());
            mConverter = converter;

            seq = CSequenceIDGenerator.nextSequenceID();
            mStatusListener = statusListener;
            mSequenceId = seq;
            // The device model name serves as the destination for this job.
            mDestination = Build.MODEL;
        }
        if (!mPluginScanner.scan(seq, scanParameters, this, fileTransferTimeout)) {
            // If the plugin refuses the job, the converter is closed and all fields are cleared
            // under the lock before 0 is returned.
            synchronized (this) {
                mConverter.close();
                clearField();
            }
            return 0;
        }
        return seq;
    }
}
