/*
 * Runs a scan whose output goes to an external destination (e-mail, mailbox or file server) by
 * handing the job to the plugin scanner and relaying how it ended. scan records the listener, a
 * new sequence id and a destination string under the object lock, then starts the plugin job
 * outside the lock. The plugin reports back through onCompleted, onAborted or onFailed, and all
 * three lead into onFinished. cancel and those callbacks share mPluginJobFinished and
 * mFailureReason, which this file reads and writes only while holding this.
 */
package moral;

class CScanToExternalScanner extends CAbstractScanner {
    CScanToExternalScanner(IPluginScanner pluginScanner,
                           String destination) {
        super(destination, pluginScanner);
    }

    /**
     * 外部スキャナ完了処理
     *
     * @param failureReason 失敗の場合の失敗理由、成功時は null。
     */
    private void onFinished(String failureReason) {
        // Only the first non-null reason is kept, so a later abort cannot overwrite an earlier
        // failure; the listener is notified after the lock is released.
        synchronized (this) {
            mPluginJobFinished = true;
            if (failureReason != null && mFailureReason == null) {
                mFailureReason = failureReason;
            }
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
            needToRegard = mPluginJobFinished;
        }
        // If the plugin job has already ended, there is nothing left to cancel in the plugin, so
        // the end is reported here; otherwise the request is forwarded, and a refusal makes this
        // method return false.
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
    public void onAborted(int sequenceId, String detailedReason) {
        onFinished(detailedReason);
    }

    @Override
    public void onCompleted(int sequenceId) {
        onFinished(null);
    }

    @Override
    public void onFailed(int sequenceId, String detailedReason) {
        onFinished(detailedReason);
    }

    @Override
    public synchronized void onFileStored(int sequenceId, String fullPath, String extensionName) {
        // This scanner does not take stored files, so any such callback reaches CAssert.fail.
        CAssert.fail();
    }

    @Override
    public int scan(IScanParameters parameters, IScanStatusListener statusListener) {
        int seq;
        CScanParameters scanParameters;
        synchronized (this) {
            scanParameters = prepareScan(parameters, statusListener);
            if (scanParameters == null) {
                return 0;
            }
            seq = CSequenceIDGenerator.nextSequenceID();
            mStatusListener = statusListener;
            mSequenceId = seq;
            // The destination string depends on the plugin's function type: a mailbox number of 12
            // becomes "Mailbox:12", and for e-mail only the first recipient address is used.
            switch (mPluginScanner.functionType()) {
                case SCAN_TO_EMAIL:
                    mDestination = scanParameters.eMailAddressTo().get(0);
                    break;

                case SCAN_TO_MAILBOX:
                    mDestination = "Mailbox:" + String.valueOf(scanParameters.mailboxNumber());
                    break;

                case SCAN_TO_SERVER:
                    mDestination = scanParameters.fileServerAddress();
                    break;

                default:
                    CAssert.fail("illegal function type");
                    break;
            }
        }
        // The plugin call is made outside the lock; if the plugin refuses the job, clearField
        // resets the fields just set and 0 is returned, as when prepareScan rejects the
        // parameters.
        if (!mPluginScanner.scan(seq, scanParameters, this)) {
            clearField();
            return 0;
        }
        return seq;
    }

    @Override
    public int scan(IScanParameters parameters, IScanStatusListener statusListener, long fileTransferTimeout) {
        // Only the two-argument scan is supported by this scanner.
        throw new UnsupportedOperationException("call method without parameter : fileTransferTimeout.");
    }
}
