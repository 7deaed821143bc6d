/*
 * Wraps a plugin scanner, forwarding device queries such as address, capability, names and
 * authentication to it, while tracking one scan job at a time and a pending release of the
 * scanner. A job counts as running while mStatusListener is non-null. prepareScan only checks and
 * clones parameters and does not store the listener. Plugin status callbacks are re-posted to the
 * main-thread executor and delivered, outside the lock, to the listener read under the instance
 * lock. notifyListenerScanEnd reports the job's outcome, then clearField resets job state and
 * finishes any release that prepareRelease had to defer.
 */
package moral;

abstract class CAbstractScanner implements IScanner, IPluginScanStatusListener {

    /**
     * Set by prepareCancel so that a second cancel for the same job is refused; cleared by
     * clearField.
     */
    boolean mCancelReserved;
    String mDestination;
    /**
     * Null means the job succeeded; notifyListenerScanEnd maps JOB_CANCELED to onAborted and any
     * other text to onFailed.
     */
    String mFailureReason;
    boolean mPluginJobFinished;
    /**
     * Id of the current job; prepareCancel refuses any other id, and clearField resets it to 0.
     */
    int mSequenceId;
    IScanStatusListener mStatusListener;

    private final String mFunctionID;
    /**
     * Becomes true once the release listener has been called; after that, cancelRelease only logs.
     */
    private boolean mReleaseCompleted;
    private IScannerReleasePreparationListener mReleasePreparationListener;
    /**
     * While true, createParameters, prepareCancel and prepareScan refuse to do any work.
     */
    private boolean mReleaseReserved;
    final IPluginScanner mPluginScanner;

    CAbstractScanner(String functionID, IPluginScanner pluginScanner) {
        mFunctionID = functionID;
        mPluginScanner = pluginScanner;
    }

    @Override
    public String address() {
        return mPluginScanner.address();
    }

    /**
     * Withdraws a release request so the scanner accepts work again; once the release listener has
     * been called, nothing is undone.
     */
    synchronized void cancelRelease() {
        if (mReleaseCompleted) {
            CLog.e("The scanner has already been released.");
            return;
        }

        mReleasePreparationListener = null;
        mReleaseReserved = false;
    }

    @Override
    public IScanCapability capability() {
        return mPluginScanner.capability();
    }

    /**
     * Returns job state to idle. If a release was requested while the job ran, the release is
     * finished here: it is marked complete and the listener is called once and dropped, so it
     * cannot fire twice. The listener runs while the instance lock is held.
     */
    synchronized void clearField() {
        mCancelReserved = false;
        mStatusListener = null;
        mSequenceId = 0;
        mDestination = null;
        mFailureReason = null;
        mPluginJobFinished = false;

        if (mReleaseReserved && (null != mReleasePreparationListener)) {
            mReleaseCompleted = true;
            mReleasePreparationListener.onReleasePrepared(this);
            mReleasePreparationListener = null;
        }
    }

    @Override
    public IScanParameters createParameters() {
        if (mReleaseReserved) {
            CLog.e("The scanner has already been released.");
            return null;
        }

        CScanParameters parameters;
        switch (mPluginScanner.functionType()) {
            case SCAN_TO_ONESELF:
                parameters = new CScanToOneselfParameters(mPluginScanner.capability());
                break;
            case SCAN_TO_MAILBOX:
                parameters = new CScanToMailboxParameters(mPluginScanner.capability());
                break;
            case SCAN_TO_EMAIL:
                parameters = new CScanToEMailParameters(mPluginScanner.capability());
                break;
            case SCAN_TO_SERVER:
                parameters = new CScanToServerParameters(mPluginScanner.capability());
                break;
            default:
                CAssert.fail("illegal function type");
                return null;
        }

        if (!parameters.fillMandatoryParametersOfOneOption()) {
            CAssert.fail("createParameters : failed to fillMandatoryParametersOfOneOption()");
            return null;
        }

        return parameters;
    }

    @Override
    public IDeviceAuthentication deviceAuthentication() {
        return mPluginScanner.deviceAuthentication();
    }

    String functionID() {
        return mFunctionID;
    }

    @Override
    public String manufacturer() {
        return mPluginScanner.manufacturer();
    }

    @Override
    public String modelName() {
        return mPluginScanner.modelName();
    }

    /**
     * Runs on the main-thread executor; the reason, listener and id are copied under the lock
     * before clearField nulls them, and the callback is made after the lock is left. A null
     * listener means there is no job to report, so nothing is sent.
     */
    void notifyListenerScanEnd() {
        CMainThreadExecutor.instance().execute(() -> {
                String failureReason;
                IStatusListener listener;
                int sequenceId;
                synchronized (CAbstractScanner.this) {
                    failureReason = mFailureReason;
                    listener = mStatusListener;
                    sequenceId = mSequenceId;
                    String destination = mDestination;
                    if (null == listener) {
                        return;
                    }
                    clearField();
                }

                // Example: after prepareCancel on job 3 the reason is JOB_CANCELED, so
                // onAborted(3, reason) is called; a null reason would give onCompleted(3).
                if (null == failureReason) {
                    listener.onCompleted(sequenceId);
                } else if (CFailureReason.JOB_CANCELED.equals(failureReason)) {
                    listener.onAborted(sequenceId, failureReason);
                } else {
                    listener.onFailed(sequenceId, failureReason);
                }
        });
    }

    @Override
    public void onPaused(int sequenceId, String reason) {
        // Only a listener present when the task runs is notified; if the job has ended by then,
        // the pause is dropped. onResumed and onStarted follow the same pattern.
        CMainThreadExecutor.instance().execute(() -> {
                IStatusListener listener;
                synchronized (CAbstractScanner.this) {
                    if (null == mStatusListener) {
                        return;
                    }

                    // The listener is taken under the lock but called outside it, so listener code
                    // does not run while the scanner is locked.
                    listener = mStatusListener;
                }

                listener.onPaused(sequenceId, reason);
        });
    }

    @Override
    public void onResumed(int sequenceId) {
        CMainThreadExecutor.instance().execute(() -> {
                IStatusListener listener;
                synchronized (CAbstractScanner.this) {
                    if (null == mStatusListener) {
                        return;
                    }

                    listener = mStatusListener;
                }

                listener.onResumed(sequenceId);
        });
    }

    @Override
    public void onStarted(int sequenceId) {
        CMainThreadExecutor.instance().execute(() -> {
                IStatusListener listener;
                synchronized (CAbstractScanner.this) {
                    if (null == mStatusListener) {
                        return;
                    }

                    listener = mStatusListener;
                }

                listener.onStarted(sequenceId);
        });
    }

    /**
     * Checks run in order: no release requested, a job running, matching id, no earlier cancel.
     * Example: with job 5 running, prepareCancel(4) returns false. It only marks the cancel and
     * returns true; stopping the plugin job is left to the caller.
     */
    synchronized boolean prepareCancel(int sequenceId) {
        if (mReleaseReserved) {
            CLog.w("Scanner instance has already been released.");
            return false;
        }

        if (mStatusListener == null) {
            CLog.w("Scan job is not running.");
            return false;
        }

        if (sequenceId != mSequenceId) {
            CLog.w("Sequence id is invalid." +
                    "Current scan sequence id is " + mSequenceId + " and " +
                    "specified id is " + sequenceId + ".");
            return false;
        }

        if (mCancelReserved) {
            CLog.w("Cancel has already been called.");
            return false;
        }

        // An earlier failure reason is kept, so a job that already failed is reported through
        // onFailed rather than onAborted.
        if (null == mFailureReason) {
            mFailureReason = CFailureReason.JOB_CANCELED;
        }

        mCancelReserved = true;
        return true;
    }

    /**
     * A second call is ignored and keeps the first listener. When no job runs, the listener is
     * called at once on the caller's thread under the lock; otherwise clearField calls it when the
     * current job ends.
     */
    synchronized void prepareRelease(IScannerReleasePreparationListener listener) {
        if (mReleaseReserved) {
            CLog.e("The scanner has already been released.");
            return;
        }

        mReleaseReserved = true;
        mReleasePreparationListener = listener;

        if (null == mStatusListener) {
            mReleaseCompleted = true;
            mReleasePreparationListener.onReleasePrepared(this);
            mReleasePreparationListener = null;
        }
    }

    /**
     * Returns a validated result of clone() or null; it refuses after a release request or while a
     * job runs, and throws NullPointerException for null arguments instead of returning null. Only
     * CScanParameters instances are accepted.
     */
    synchronized CScanParameters prepareScan(IScanParameters parameters, IScanStatusListener listener) {
        if (mReleaseReserved) {
            CLog.e("The scanner has already been released.");
            return null;
        }

        if (null != mStatusListener) {
            CLog.e("another scan is running.");
            return null;
        }

        if (null == parameters) {
            CLog.e("parameters is null");
            throw new NullPointerException("parameters is null");
        }

        if (null == listener) {
            CLog.e("listener is null");
            throw new NullPointerException("listener is null");
        }

        if (!(parameters instanceof CScanParameters)) {
            CLog.e("parameters is invalid.");
            return null;
        }

        CScanParameters copied = ((CScanParameters)parameters).clone();
        if (!copied.validate()) {
            CLog.e("parameters is invalid");
            return null;
        }

        return copied;
    }

    @Override
    public String serviceName() {
        return mPluginScanner.serviceName();
    }
}
